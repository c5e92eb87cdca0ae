package com.alsatec.galleryvault.media.video.videoplayer.storage;

import android.content.Context;
import android.os.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the volumes from the system StorageManager (its volume list, with each volume's path and
 * whether it is removable).
 */
public class StorageInfoFinderSystemService extends AbstractStorageInfoFinder {
    private Context mContext;

    public StorageInfoFinderSystemService(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public List<StorageInfo> buildStorageInfoList() {
        List<StorageInfo> list = new ArrayList<>();
        StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            Object[] volumes = (Object[]) sm.getClass().getMethod("getVolumeList").invoke(sm);
            for (Object volume : volumes) {
                StorageInfo info = new StorageInfo();
                info.path = (String) volume.getClass().getMethod("getPath").invoke(volume);
                info.isInternal = !(Boolean) volume.getClass().getMethod("isRemovable").invoke(volume);
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
