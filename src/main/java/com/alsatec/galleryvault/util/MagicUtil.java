/*
 * Switches which launcher entry of MagicActivity is active. magicAppIconName enables the one
 * component matching the chosen id and disables the other five. It then saves the id in the shared
 * prefs file named in StringUtil and asks the launcher's content provider to refresh. getMagicId
 * reads the same preference back.
 */
package com.alsatec.galleryvault.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alsatec.galleryvault.setting.magic.MagicActivity;

import java.util.Locale;

public class MagicUtil {

    private static final String TAG = "MagicUtil";

    public static final String MAGIC_ACTIVITY = MagicActivity.class.getName();

    public static final String PREF_MAGIC_ID = "magicId";

    public static final int MAGIC_ID_DEFAULT = 0;

    public static String getMagicActivityName(int magicId){
        // The "$" is literal, so magicId 2 yields the activity class name followed by "$D2".
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.ENGLISH,"%s$D%d", MAGIC_ACTIVITY, magicId);
    }

    public static int getMagicId(Context context){
        SharedPreferences prefs = context.getSharedPreferences(StringUtil.PREFS_GALLERY_VAULT,
                Context.MODE_PRIVATE);
        // Returns 0 when no id has been saved yet.
        return prefs.getInt(PREF_MAGIC_ID, MAGIC_ID_DEFAULT);
    }

    public static void setMagicId(Context context, int magicId){
        SharedPreferences prefs = context.getSharedPreferences(StringUtil.PREFS_GALLERY_VAULT,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor configEditr = prefs.edit();
        configEditr.putInt(PREF_MAGIC_ID, magicId);
        // commit writes synchronously, so the id is stored before updateLauncher runs.
        configEditr.commit();
    }

    public static void magicAppIconName(Context context, int magicId) {

        PackageManager mPm = context.getPackageManager();


        Log.d(TAG, "magicAppIconName: magicId:" + magicId);

        // The loop covers ids 0 to 5 inclusive. A magicId outside that range disables all six
        // components but is still saved.
        for (int i = 0; i <= 5; i++){
            mPm.setComponentEnabledSetting(new ComponentName(context, getMagicActivityName(i)),
                    magicId == i ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }


        setMagicId(context, magicId);

        updateLauncher(context);
    }

    public static void updateLauncher(Context context) {
        try {
            Uri uri = ShortCutUtils.getUriFromLauncher(context);
            Cursor c = context.getContentResolver().query(uri, null, null
                    , null, null);
            // The change is announced only when the launcher query returns at least one row. A
            // null or empty cursor is just logged.
            if (c != null && c.getCount() > 0) {
                // Let's read the first property
                c.moveToFirst();
                Log.d(TAG, "updateLauncher notifyChange: getCount:" + c.getCount());
                context.getContentResolver().notifyChange(uri, null);
            } else {
                Log.i(TAG, "updateLauncher result failed");
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "updateLauncher,get errors:" + e.getMessage());
        }
    }

}
