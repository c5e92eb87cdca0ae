/*
 * Produces the news card for the home message list. hasHomeMsg must run first: it syncs the cached
 * NewsBean with the stored has-news flag. getHomeMsg then wraps that cached bean in a message of
 * type 1012, the same type getHomeMsgType reports. When nothing is cached and a pull is due,
 * hasHomeMsg starts a network fetch but still returns false for that call.
 */
package com.alsatec.galleryvault.home.msg.news;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alsatec.galleryvault.R;
import com.alsatec.tools.home.IHomeMsgFactory;
import com.alsatec.tools.home.msg.HomeMsg;
import com.alsatec.tools.home.msg.HomeMsgLayout;

public class NewsMsgFactory implements IHomeMsgFactory<HomeMsg<NewsBean>> {


    private static final String TAG = "wxy-" + NewsMsgFactory.class.getSimpleName();
    private NewsBean newsBean;

    @Override
    public HomeMsgLayout createHomeMsgLayout(Context context, ViewGroup root) {
        // Inflated without attaching to root. The layout's root element must be a HomeMsgLayout,
        // or the cast throws ClassCastException.
        return (HomeMsgLayout) LayoutInflater.from(context).inflate(R.layout.home_msg_news_layout, root, false);
    }

    @Override
    public HomeMsg<NewsBean> getHomeMsg() {
        HomeMsg<NewsBean> homeMsg = new HomeMsg<>(1012);
        homeMsg.setMsgData(newsBean);
        return homeMsg;
    }

    @Override
    public boolean hasHomeMsg(Context context) {
        Log.d(TAG, this.toString());
        boolean hasNews = NewsUtils.hasNews(context);
        Log.d(TAG, "NewsUtils.hasNews " + hasNews);
        // A set flag with no readable stored bean is cleared, so later calls skip the read.
        if (hasNews && newsBean == null) {
            newsBean = NewsUtils.readNewsBean(context);
            if (newsBean == null) {
                NewsUtils.setHasNews(context, false);
            }
        } else if (!hasNews) {
            // A cleared flag drops any cached bean, even one read earlier.
            newsBean = null;
        }
        if (newsBean == null && NewsUtils.needPullNewsFromNet()) {
            NewsUtils.observableNewsBean(context);
        }
        Log.d(TAG, "hasHomeMsg " + newsBean);
        return newsBean != null;
    }

    @Override
    public int getHomeMsgType() {
        return 1012;
    }

    @Override
    public int getDefaultHomeMsgLevel() {
        return 150;
    }

}
