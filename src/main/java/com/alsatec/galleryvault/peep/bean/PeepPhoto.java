package com.alsatec.galleryvault.peep.bean;

/**
 * An intruder photo: one row of the "peep_photo" table. Two instances of the same row are equal,
 * as the cache is refilled with new instances each time the table is read again.
 */
public class PeepPhoto {

    private int id;
    private String displayName;
    private String originPath;
    private String privacyPath;
    private byte[] thumbnailData;
    private int state;
    private long dateAdded;
    private int coverColor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public String getPrivacyPath() {
        return privacyPath;
    }

    public void setPrivacyPath(String privacyPath) {
        this.privacyPath = privacyPath;
    }

    public byte[] getThumbnailData() {
        return thumbnailData;
    }

    public void setThumbnailData(byte[] thumbnailData) {
        this.thumbnailData = thumbnailData;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getCoverColor() {
        return coverColor;
    }

    public void setCoverColor(int coverColor) {
        this.coverColor = coverColor;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PeepPhoto && ((PeepPhoto) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
