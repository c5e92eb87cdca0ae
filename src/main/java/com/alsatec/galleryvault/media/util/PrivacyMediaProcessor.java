package com.alsatec.galleryvault.media.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.utils.FileCryptor;

import java.io.File;

/**
 * Encrypts files into the vault and decrypts them back out through FileCryptor.
 */
public class PrivacyMediaProcessor {

    private static final String TAG = "PrivacyMediaProcessor";

    /**
     * Returns -1 when the source is missing, otherwise FileCryptor's result. An empty path skips
     * its check. If the destination folder cannot be created, this throws, except for storage type
     * 10.
     */
    public static int encryptFile(Context context, String source_path, String privacy_path) {
        if (!TextUtils.isEmpty(source_path)) {
            File source_file = new File(source_path);
            if (!source_file.exists()) {
                Log.e(TAG, "encryptFile: source file does not exist.");
                return -1;
            }
        }

        if (!TextUtils.isEmpty(privacy_path)) {
            File dest_folder = new File(privacy_path).getParentFile();
            if (!dest_folder.exists()) {
                boolean success = dest_folder.mkdirs();
                if (!success && StorageUtils.getStorageType(source_path) != 10) {
                    Log.e(TAG, "encryptFile: dest dir make failed.");
                    throw new RuntimeException("Error access SD card, permission denied");
                }
            }
        }
        return FileCryptor.encryptFile(source_path, privacy_path);
    }

    /**
     * Returns -1 if the encrypted file is missing or the destination folder cannot be made. An
     * existing file is never overwritten: if "/x/a.jpg" exists, it tries "/x/a1.jpg", then
     * "/x/a2.jpg", and so on.
     */
    public static int decryptFile(Context context, String privacy_path, String dest_path) {
        if (!TextUtils.isEmpty(privacy_path)) {
            File source_file = new File(privacy_path);
            if (!source_file.exists()) {
                Log.e(TAG, "encryptFile: source file does not exist.");
                return -1;
            }
        }

        if (!TextUtils.isEmpty(dest_path)) {
            File dest_file = new File(dest_path);
            if (!dest_file.getParentFile().exists()) {
                boolean success = dest_file.getParentFile().mkdirs();
                if (!success) {
                    Log.e(TAG, "encryptFile: dest dir make failed.");
                    return - 1;
                }
            }

            // pick a free name by appending a number before the extension
            if(dest_file.exists()) {
                int i = 1;
                int index = dest_path.lastIndexOf(".");
                // a name with no dot gets the number at its end
                if (index <= dest_path.lastIndexOf(File.separator)) {
                    index = dest_path.length();
                }
                String ext = dest_path.substring(index);
                String origin = dest_path.substring(0, index);
                while(true) {
                    File file = new File(origin + i + ext);
                    if (!file.exists()) {
                        dest_path = origin + i + ext;
                        break;
                    }
                    i++;
                }
            }

        }
        int result = FileCryptor.decryptFile(privacy_path, dest_path);
        // The scan runs on the final name whatever the decrypt result was.
        MediaUtils.scanFile(context, dest_path);
        return result;
    }
}
