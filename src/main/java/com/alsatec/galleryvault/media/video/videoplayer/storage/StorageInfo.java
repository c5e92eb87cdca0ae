package com.alsatec.galleryvault.media.video.videoplayer.storage;

/**
 * One storage volume: its root path and whether it is the built-in storage.
 */
public class StorageInfo {
    public boolean isInternal;
    public String path = "";

    public static StorageInfo emptyStorage() {
        return new StorageInfo();
    }
}
