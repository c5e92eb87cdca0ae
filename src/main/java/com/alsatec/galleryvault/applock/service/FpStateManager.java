/*
 * Reports and stores whether fingerprint unlock is available. From API 23 the answer comes from
 * the platform FingerprintManager and needs both detected hardware and at least one enrolled
 * finger. Below 23 it is a stored "fpenable" flag in "AppLockPrefs", true by default.
 */
package com.alsatec.galleryvault.applock.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class FpStateManager {

    public static boolean getFpState(Context context) {
        boolean flag = true;
        int version = Build.VERSION.SDK_INT;
        if (version >= 23) {
            FingerprintManager mFingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (mFingerprintManager == null || !(mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints())) {
                flag = false;
            }
        } else {
            flag = context.getApplicationContext().getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).getBoolean("fpenable", true);
        }
        return flag;
    }

    public static void setFpState(Context context, boolean flag) {
        int version = Build.VERSION.SDK_INT;
        // On API 23 and above nothing is stored, because getFpState ignores the preference there.
        if (version < 23) {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE);
            boolean isEnable = sp.getBoolean("fpenable", true);
            // Skips the write when the value is unchanged.
            if(flag != isEnable){
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("fpenable",flag);
                editor.commit();
            }
        }
    }
}
