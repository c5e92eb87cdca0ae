/*
 * Holds one row of the albums table (id, name, type and an int default flag) as a mutable bean
 * that can also be passed between Android components as a Parcel. The protected Parcel constructor
 * and writeToParcel must handle the fields in the same order: int id, name, type, then int
 * default. CREATOR rebuilds instances through that constructor, and PrivacyAlbumGetResolver fills
 * new instances from database rows through the setters.
 */
package com.alsatec.galleryvault.media.Photo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Table name: albums;
 *
 */
public class PrivacyAlbum implements Parcelable {
    private int albumId;
    private String albumName;
    private String albumType;
    private int albumDefault;
    
    public PrivacyAlbum() {
    }
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering one side without
     * the other shifts every later value, for example reading a name string where an int is
     * expected.
     */
    protected PrivacyAlbum(Parcel in) {
        albumId = in.readInt();
        albumName = in.readString();
        albumType = in.readString();
        albumDefault = in.readInt();
    }
    
    @Override
    public int describeContents() {
        // Returns 0 because the fields written to the parcel are only ints and strings, with no
        // file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(albumId);
        dest.writeString(albumName);
        dest.writeString(albumType);
        dest.writeInt(albumDefault);
    }
    
    /**
     * Android finds this static field by the name CREATOR when unparcelling, so it must stay
     * public, static and named this way.
     */
    public static final Creator<PrivacyAlbum> CREATOR = new Creator<PrivacyAlbum>() {
        @Override
        public PrivacyAlbum createFromParcel(Parcel in) {
            return new PrivacyAlbum(in);
        }
        
        @Override
        public PrivacyAlbum[] newArray(int size) {
            return new PrivacyAlbum[size];
        }
    };
    
    public int getAlbumId() {
        return albumId;
    }
    
    public void setAlbumId(int albumid) {
        this.albumId = albumid;
    }
    
    public String getAlbumName() {
        return albumName;
    }
    
    public void setAlbumName(String albumname) {
        this.albumName = albumname;
    }
    
    public String getAlbumType() {
        return albumType;
    }
    
    public void setAlbumType(String albumtype) {
        this.albumType = albumtype;
    }
    
    public int getAlbumDefault() {
        return albumDefault;
    }
    
    public void setAlbumDefault(int albumDefault) {
        this.albumDefault = albumDefault;
    }
    
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Album{");
        sb.append("albumid=").append(albumId);
        sb.append(", albumName='").append(albumName).append('\'');
        sb.append(", albumType='").append(albumType).append('\'');
        // The default flag is an int but is printed in quotes, so a value of 1 appears as
        // albumDefault='1'.
        sb.append(", albumDefault='").append(albumDefault).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
