/*
 * Static getters and setters over one private preferences file. Each call opens the file through
 * the application context, so any context works. Setters write with apply, which queues the disk
 * write without blocking.
 */
package com.alsatec.galleryvault.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Prefs "GalleryVaultPrefs" keys of the data collector: first activation and the last upload times.
 */
public class VaultSP {
    private static final String PREFS = "GalleryVaultPrefs";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getIsFirstActivate(Context context) {
        // A missing key reads as true, so a fresh install counts as first activation until false
        // is stored.
        return sp(context).getBoolean("is_first_activate", true);
    }

    public static void setIsFirstActivate(Context context, boolean value) {
        sp(context).edit().putBoolean("is_first_activate", value).apply();
    }

    public static long getUploadBaseDataDate(Context context) {
        // 0 means nothing stored yet; the action-time key below reads the same way.
        return sp(context).getLong("upload_base_data_date", 0);
    }

    public static void setUploadBaseDataDate(Context context, long value) {
        sp(context).edit().putLong("upload_base_data_date", value).apply();
    }

    public static long getUploadUseActionTime(Context context) {
        return sp(context).getLong("upload_use_action_time", 0);
    }

    public static void setUploadUseActionTime(Context context, long value) {
        sp(context).edit().putLong("upload_use_action_time", value).apply();
    }
}
