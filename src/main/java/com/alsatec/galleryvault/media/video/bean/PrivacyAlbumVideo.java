/*
 * Plain data holder that pairs an album (bucket) name with its list of videos; both stay null
 * until they are set.
 */
package com.alsatec.galleryvault.media.video.bean;

import java.util.List;

/**
 * VideoAlbum Entry
 */
public class PrivacyAlbumVideo {
    private String bucketName;
    private List<PrivacyVideo> videos;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public List<PrivacyVideo> getVideos() {
        return videos;
    }

    public void setVideos(List<PrivacyVideo> videos) {
        this.videos = videos;
    }
}
