package com.alsatec.galleryvault.media.video.videoplayer.storage;

import java.util.List;

/**
 * Lists the storage volumes of the device.
 */
public abstract class AbstractStorageInfoFinder {
    public abstract List<StorageInfo> buildStorageInfoList();
}
