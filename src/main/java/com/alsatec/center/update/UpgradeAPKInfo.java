/*
 * Describes one package's available update, with fields mapped to JSON keys for Gson through
 * SerializedName. It also persists a single copy in the private "upgrade" SharedPreferences so an
 * automatic check can reuse the last known info. saveUpgradeAPKInfo overwrites the stored copy.
 * loadUpgradeAPKInfo rebuilds it, or returns null when no package name is stored.
 */
package com.alsatec.center.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

public class UpgradeAPKInfo {

    private static final String SP_UPGRADE = "upgrade";
    private static final String SP_KEY_VERSIONCODE = "versionCode";
    private static final String SP_KEY_PACAKAGENAME = "pacakageName";
    private static final String SP_KEY_VERSIONNAME = "versionName";
    private static final String SP_KEY_DOWNLOADURL = "downloadURL";
    private static final String SP_KEY_UPGRADECONTENT = "upgradeContent";
    private static final String SP_KEY_UPGRADE_COUNT = "count";
    private static final String SP_KEY_UPGRADE_DATE = "date";

    /**
     * Non-null defaults stay in place when an object is built with the no-argument constructor and
     * a key is absent.
     */
    @SerializedName("pacakageName")
    private String pacakageName = "";
    /**
     * 0 means unknown: hasNewVersion then decides by versionName alone.
     */
    @SerializedName("versionCode")
    private int versionCode = 0;
    @SerializedName("versionName")
    private String versionName = "";
    @SerializedName("downloadURL")
    private String downloadURL = "";
    @SerializedName("upgradeContent")
    private String upgradeContent = "";

    public UpgradeAPKInfo() {
    }

    /**
     * Used by loadUpgradeAPKInfo, which needs the package name before the other fields are read.
     */
    public UpgradeAPKInfo(String packageName) {
        pacakageName = packageName;
    }

    public String getPacakageName() {
        return pacakageName;
    }

    public void setPacakageName(String pacakageName) {
        this.pacakageName = pacakageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getUpgradeContent() {
        return upgradeContent;
    }

    public void setUpgradeContent(String upgradeContent) {
        this.upgradeContent = upgradeContent;
    }

    /**
     * The upgrade content is left out, so log lines stay short.
     */
    @Override
    public String toString() {
        return "__pacakageName:" + pacakageName +
                "__versionName" + versionName +
                "__versionCode:" + versionCode +
                "__downloadURL:" + downloadURL;
    }

    /**
     * apkInfo must be non-null because its fields are read directly. commit writes synchronously
     * on the calling thread, and its success result is ignored.
     */
    public static void saveUpgradeAPKInfo(Context context, UpgradeAPKInfo apkInfo) {
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(SP_UPGRADE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SP_KEY_VERSIONCODE, apkInfo.versionCode);
        editor.putString(SP_KEY_PACAKAGENAME, apkInfo.pacakageName);
        editor.putString(SP_KEY_VERSIONNAME, apkInfo.versionName);
        editor.putString(SP_KEY_DOWNLOADURL, apkInfo.downloadURL);
        editor.putString(SP_KEY_UPGRADECONTENT, apkInfo.upgradeContent);
        editor.commit();

    }

    public static UpgradeAPKInfo loadUpgradeAPKInfo(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences(SP_UPGRADE, Context.MODE_PRIVATE);

        String packageName = sharedPreferences.getString(SP_KEY_PACAKAGENAME, null);

        UpgradeAPKInfo upgradePKInfo = null;

        // A missing or empty package name yields null, which doAutoUpdate treats as having nothing
        // to update.
        if (packageName == null || packageName.equals("")) {
            return upgradePKInfo;
        }
        upgradePKInfo = new UpgradeAPKInfo(packageName);
        // A missing code comes back as 0, and missing strings come back as null rather than the
        // empty defaults. Callers must therefore null-check versionName, as hasNewVersion does.
        upgradePKInfo.setVersionCode(sharedPreferences.getInt(SP_KEY_VERSIONCODE, 0));
        upgradePKInfo.setVersionName(sharedPreferences.getString(SP_KEY_VERSIONNAME, null));
        upgradePKInfo.setDownloadURL(sharedPreferences.getString(SP_KEY_DOWNLOADURL, null));
        upgradePKInfo.setUpgradeContent(sharedPreferences.getString(SP_KEY_UPGRADECONTENT, null));

        return upgradePKInfo;
    }

}
