package com.alsatec.galleryvault.media.Photo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A hidden photo: one row of the "images" table. Parcelable, as the file service receives lists of them.
 */
public class PrivacyPhoto implements Parcelable {

    private int id;
    private int albumId;
    private String sourcePath;
    private String privacyPath;
    private String title;
    private String dateAdded;
    private String mimeType;
    private byte[] thumbnailData;
    private String width;
    private String height;
    private String bucketName;
    private int storageType;

    public PrivacyPhoto() {
    }

    protected PrivacyPhoto(Parcel in) {
        id = in.readInt();
        albumId = in.readInt();
        sourcePath = in.readString();
        privacyPath = in.readString();
        title = in.readString();
        dateAdded = in.readString();
        mimeType = in.readString();
        thumbnailData = in.createByteArray();
        width = in.readString();
        height = in.readString();
        bucketName = in.readString();
        storageType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(albumId);
        dest.writeString(sourcePath);
        dest.writeString(privacyPath);
        dest.writeString(title);
        dest.writeString(dateAdded);
        dest.writeString(mimeType);
        dest.writeByteArray(thumbnailData);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(bucketName);
        dest.writeInt(storageType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrivacyPhoto> CREATOR = new Creator<PrivacyPhoto>() {
        @Override
        public PrivacyPhoto createFromParcel(Parcel in) {
            return new PrivacyPhoto(in);
        }

        @Override
        public PrivacyPhoto[] newArray(int size) {
            return new PrivacyPhoto[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getPrivacyPath() {
        return privacyPath;
    }

    public void setPrivacyPath(String privacyPath) {
        this.privacyPath = privacyPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public byte[] getThumbnailData() {
        return thumbnailData;
    }

    public void setThumbnailData(byte[] thumbnailData) {
        this.thumbnailData = thumbnailData;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    @Override
    public String toString() {
        return "PrivacyPhoto{id=" + id + ", albumId=" + albumId + ", sourcePath='" + sourcePath
                + "', privacyPath='" + privacyPath + "', title='" + title + "', mimeType='" + mimeType
                + "', bucketName='" + bucketName + "', storageType=" + storageType + "}";
    }
}
