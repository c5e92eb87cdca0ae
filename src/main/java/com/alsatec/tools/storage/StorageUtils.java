package com.alsatec.tools.storage;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * The vault's private folders on the primary shared storage, and paths kept relative to the
 * storage they are on (type 0: primary storage, 10: any other, e.g. a removable card), so that
 * the databases keep working when a storage is mounted elsewhere.
 */
public class StorageUtils {
    private static final int STORAGE_PRIMARY = 0;
    private static final int STORAGE_SECONDARY = 10;

    private static String primaryRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getPrivateAppDir() {
        return primaryRoot() + File.separator + ".GalleryVault";
    }

    public static String getPrivatePhotoDir() {
        return getPrivateAppDir() + File.separator + ".photo";
    }

    public static String getPrivateVideoDir() {
        return getPrivateAppDir() + File.separator + ".video";
    }

    public static String getPrivateTempDir() {
        return getPrivateAppDir() + File.separator + ".temp";
    }

    public static String getPrivateLockDir() {
        return getPrivateAppDir() + File.separator + ".lock";
    }

    public static String getPeepPhotoDir() {
        return getPrivateAppDir() + File.separator + ".peep";
    }

    /**
     * Creates the folder and a ".nomedia" file in it, so the media scanner skips the folder.
     */
    public static void tryCreateNomediaFile(String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        try {
            new File(folder, ".nomedia").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int getStorageType(String path) {
        String root = primaryRoot();
        return path != null && (path.equals(root) || path.startsWith(root + File.separator))
                ? STORAGE_PRIMARY : STORAGE_SECONDARY;
    }

    /**
     * Root folder of the storage of this type: the first secondary storage the system reports for
     * type 10, the primary storage otherwise (and when no other storage is mounted).
     */
    public static String getStoragePath(Context context, int storageType) {
        if (storageType == STORAGE_SECONDARY) {
            File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
            for (int i = 1; i < dirs.length; i++) {
                if (dirs[i] != null) {
                    String path = dirs[i].getAbsolutePath();
                    int index = path.indexOf(File.separator + "Android" + File.separator + "data");
                    if (index > 0) {
                        return path.substring(0, index);
                    }
                }
            }
        }
        return primaryRoot();
    }

    /**
     * The path relative to its storage root; a path outside that root is kept whole.
     */
    public static String getRemovedStorageTypePath(Context context, String fullPath, int storageType) {
        String root = getStoragePath(context, storageType) + File.separator;
        if (fullPath != null && fullPath.startsWith(root)) {
            return fullPath.substring(root.length());
        }
        return fullPath;
    }

    /**
     * The absolute path of a path stored relative to its storage; absolute paths come back as
     * they are.
     */
    public static String getFullPathByType(Context context, String storedPath, int storageType) {
        if (TextUtils.isEmpty(storedPath) || storedPath.startsWith(File.separator)) {
            return storedPath;
        }
        return getStoragePath(context, storageType) + File.separator + storedPath;
    }
}
