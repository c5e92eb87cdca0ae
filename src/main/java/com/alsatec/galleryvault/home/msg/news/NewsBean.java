/*
 * Plain data holder for one news item, filled either from JSON by Gson or from a fixed sample for
 * testing. Gson maps JSON keys onto the public field names, so a key must match a field exactly to
 * be read, and keys that are missing leave a field null or 0. The three counts feed the up, down
 * and share labels of the news card.
 */
package com.alsatec.galleryvault.home.msg.news;

import com.google.gson.Gson;

public class NewsBean {

    public String contentId;
    public String title;
    public String summary;
    public String iconUrl;
    public String posterUrl;
    public String webUrl;
    public int contentType;
    public String param1;
    public String param2;
    public int upCount;
    public int downCount;
    public int shareCount;

    /**
     * Builds a fixed sample item. posterUrl is overwritten with iconUrl right after it is set, so
     * the icon and the poster show the same picture. All counts are below 1000, so the card shows
     * them in full rather than as "999+".
     */
    public static NewsBean creatTestData() {
        NewsBean newsBean = new NewsBean();
        newsBean.contentId = "33";
        newsBean.title = "Test";
        newsBean.summary = "this is summary, this is summary, this is summary, this is summary, this is summary, this is summary, this is summary, this is summary, this is summary, this is summary, this is summary, this is summary, this is summary, ";
        newsBean.iconUrl = "https://avatars.example/u/1000?v=3&s=466";
        newsBean.posterUrl = "http://cdn.example/111111.png";
        newsBean.posterUrl = newsBean.iconUrl;
        newsBean.webUrl = "https://profile.example/sample-dev";
        newsBean.contentType = 6;
        newsBean.downCount = 19;
        newsBean.upCount = 190;
        newsBean.shareCount = 100;
        return newsBean;
    }

    /**
     * Malformed JSON makes Gson throw JsonSyntaxException, and keys with no matching field are
     * ignored.
     */
    public static NewsBean objectFromData(String str) {
        return new Gson().fromJson(str, NewsBean.class);
    }

    @Override
    public String toString() {
        return "NewsBean{" +
                "contentId='" + contentId + '\'' +
                ", title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", posterUrl='" + posterUrl + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", contentType=" + contentType +
                ", param1='" + param1 + '\'' +
                ", param2='" + param2 + '\'' +
                ", upCount=" + upCount +
                ", downCount=" + downCount +
                ", shareCount=" + shareCount +
                '}';
    }
}
