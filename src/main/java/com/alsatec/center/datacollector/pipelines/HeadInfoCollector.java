package com.alsatec.center.datacollector.pipelines;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alsatec.center.datacollector.entity.HeadInfo;

import java.util.Locale;

/**
 * Collects the HeadInfo of this device and app.
 */
public class HeadInfoCollector {

    public static HeadInfo getHeadInfo(Context context) {
        HeadInfo info = new HeadInfo();
        info.packageName = context.getPackageName();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(info.packageName, 0);
            info.versionName = pi.versionName;
            info.versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // left empty
        }
        info.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.sdkInt = Build.VERSION.SDK_INT;
        info.language = Locale.getDefault().getLanguage();
        info.country = Locale.getDefault().getCountry();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            info.operator = tm.getNetworkOperatorName();
        }
        return info;
    }
}
