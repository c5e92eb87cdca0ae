package com.alsatec.galleryvault.media.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A hidden video: one row of the "videos" table. Parcelable, as the file service receives lists of them.
 */
public class PrivacyVideo implements Parcelable {

    private int id;
    private String sourcePath;
    private String privacyPath;
    private String title;
    private String displayName;
    private String mimeType;
    private long size;
    private long durations;
    private byte[] thumbnailData;
    private int storageType;
    private String bucketName;
    private String dateAdded;

    public PrivacyVideo() {
    }

    protected PrivacyVideo(Parcel in) {
        id = in.readInt();
        sourcePath = in.readString();
        privacyPath = in.readString();
        title = in.readString();
        displayName = in.readString();
        mimeType = in.readString();
        size = in.readLong();
        durations = in.readLong();
        thumbnailData = in.createByteArray();
        storageType = in.readInt();
        bucketName = in.readString();
        dateAdded = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(sourcePath);
        dest.writeString(privacyPath);
        dest.writeString(title);
        dest.writeString(displayName);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeLong(durations);
        dest.writeByteArray(thumbnailData);
        dest.writeInt(storageType);
        dest.writeString(bucketName);
        dest.writeString(dateAdded);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrivacyVideo> CREATOR = new Creator<PrivacyVideo>() {
        @Override
        public PrivacyVideo createFromParcel(Parcel in) {
            return new PrivacyVideo(in);
        }

        @Override
        public PrivacyVideo[] newArray(int size) {
            return new PrivacyVideo[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDurations() {
        return durations;
    }

    public void setDurations(long durations) {
        this.durations = durations;
    }

    public byte[] getThumbnailData() {
        return thumbnailData;
    }

    public void setThumbnailData(byte[] thumbnailData) {
        this.thumbnailData = thumbnailData;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    @Override
    public String toString() {
        return "PrivacyVideo{id=" + id + ", sourcePath='" + sourcePath + "', privacyPath='" + privacyPath
                + "', title='" + title + "', mimeType='" + mimeType + "', size=" + size + ", durations="
                + durations + ", bucketName='" + bucketName + "', storageType=" + storageType + "}";
    }
}
