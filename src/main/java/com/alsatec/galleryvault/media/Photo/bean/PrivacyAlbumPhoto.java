/*
 * Pairs a bucket name with the list of PrivacyPhoto objects in it, as a plain holder set and read
 * only through accessors. Both fields start null until set.
 */
package com.alsatec.galleryvault.media.Photo.bean;

import java.util.List;

public class PrivacyAlbumPhoto {
    
    private String bucketName;
    private List<PrivacyPhoto> photos;
    
    public String getBucketName() {
        return bucketName;
    }
    
    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }
    
    public List<PrivacyPhoto> getPhotos() {
        return photos;
    }
    
    public void setPhotos(List<PrivacyPhoto> photos) {
        this.photos = photos;
    }
}
