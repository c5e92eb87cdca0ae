package com.alsatec.galleryvault.media.Photo.bean;

/**
 * A device photo: its file path and bucket (folder) name.
 */
public class PhotoData {

    private String path;
    private String bucket;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
}
