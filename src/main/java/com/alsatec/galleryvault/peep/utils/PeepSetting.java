/*
 * Stores two settings in the private "peep_setting" preferences file: a count under PEEP_TIMES and
 * an automatic-take flag under AUTO_TAKE. Setters use commit, which writes synchronously and
 * blocks the calling thread until the value is stored.
 */
package com.alsatec.galleryvault.peep.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PeepSetting {
    public static final String PEEPSETTING = "peep_setting";
    public static final String AUTO_TAKE = "auto_take";
    public static final String PEEP_TIMES = "peep_times";
    public static final String PAGE_POSITION = "page_positon";

    public static void setTimesSetting(Context context, int times){
        SharedPreferences sharePref = context.getSharedPreferences(PEEPSETTING,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putInt(PEEP_TIMES,times);
        // commit writes to disk before returning, so a getter called right after sees the new
        // value.
        editor.commit();
    }

    public static int getTimesSetting(Context context){
        SharedPreferences sharePref = context.getSharedPreferences(PEEPSETTING,Context.MODE_PRIVATE);
        // If no count has been stored yet, this returns 1.
        return sharePref.getInt(PEEP_TIMES,1);
    }

    public static void setAutoTakeSetting(Context context, boolean auto){
        SharedPreferences sharePref = context.getSharedPreferences(PEEPSETTING,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putBoolean(AUTO_TAKE,auto);
        editor.commit();
    }

    public static boolean getAutoTakeSetting(Context context){
        SharedPreferences sharePref = context.getSharedPreferences(PEEPSETTING,Context.MODE_PRIVATE);
        // If no flag has been stored yet, automatic taking counts as on.
        return sharePref.getBoolean(AUTO_TAKE,true);
    }
}
