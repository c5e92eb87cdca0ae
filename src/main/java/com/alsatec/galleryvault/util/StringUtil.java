/*
 * Shared constants and small helpers. It defines preference keys, permission request codes and an
 * email pattern. The helpers check Wi-Fi connectivity, validate email format, build the
 * app-details settings intent, and check or request the phone, storage and camera runtime
 * permissions. Each request method casts its context to Activity. appId returns the last three
 * characters of an ad place id.
 */
package com.alsatec.galleryvault.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public final static String PREFS_GALLERY_VAULT = "GalleryVaultPrefs";
    public final static String PREF_ENABLE_MAGIC = "enable_app_magic";
    public static final String PREF_LAST_UPDATE_TIME = "last_update_time";
    /**
     * Equals 86,400,000 milliseconds. The product is computed in int, well within range, and is
     * then widened to long.
     */
    public static final long CHECK_UPDATE_VERSION_TIME =  1000 * 60 * 60 * 24; //default one day
    public static final String PREF_DISPLAY_ADS = "ads_flag";
    /**
     * The request codes are returned with permission results so callers can tell which request
     * answered.
     */
    public static final int STORAGE_PERMISSION_REQ_CODE = 2;
    public static final int CAMERA_PERMISSION_REQ_CODE = 3;
    public static final int PHONE_PERMISSION_REQ_CODE = 1;
    public static final int REQUEST_APP_SETTINGS = 1000;
    public static final int REQUEST_APP_LOCK_LIST = 10;

    public static final String PREF_MAGIC_SELECT_ITEM = "magic_select_item";

    public static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    private static String LAUCHER_AUTHORITY = null;

    private static boolean initRomCenter = false;

    public static boolean isWiFiActive(Context inContext) {
        // The application context is used for the service lookup so an Activity is not held.
        Context context = inContext.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();


            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Matches the type name "WIFI" exactly and returns on the first connected
                    // Wi-Fi entry. Having no networks or no connectivity service gives false.
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isValidEmail(String emailStr) {
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
        // With the pattern anchored by ^ and $, find succeeds only when the whole string matches.
        // A null argument throws NullPointerException.
        return matcher.find();
    }

    public static Intent getAppSettingsIntent(Context content) {

        Intent myAppSettings = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + content.getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);

        return myAppSettings;
    }

    public static boolean hasPhonePermission(Context context) {
        // Below API 23 permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        int result = context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE,
                context.getPackageName());


        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Context context, int msgId) {
        // The context must be an Activity or the cast throws ClassCastException. The result comes
        // back to that Activity with msgId as the request code.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, msgId);
    }


    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        int result = context.getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                context.getPackageName());


        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Context context, int msgId) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, msgId);
    }


    public static boolean hasCameraPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Same check as the other permissions, for CAMERA.
        int result = context.getPackageManager().checkPermission(Manifest.permission.CAMERA, context.getPackageName());


        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Context context, int msgId) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, msgId);
    }

    public static String appId(String adPlaceId) {

        // Returns the last three characters, so "place987" gives "987". An input shorter than
        // three characters throws StringIndexOutOfBoundsException.
        return adPlaceId.substring(adPlaceId.length() - 3, adPlaceId.length());
    }
}
