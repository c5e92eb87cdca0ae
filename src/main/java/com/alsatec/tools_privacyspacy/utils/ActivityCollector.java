/*
 * Keeps a process-wide list of the two activity classes named by the class-name constants so they
 * can later be finished together. addActivity stores only those two classes, removeActivity drops
 * an entry, and removeSpecificActivity calls finish on each stored entry.
 */
package com.alsatec.tools_privacyspacy.utils;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

//管理Activity的销毁
public class ActivityCollector {
    /**
     * Shared static list holding strong references. An entry stays until removeActivity is called,
     * and addActivity does not check for duplicates.
     */
    public static List<AppCompatActivity> activities = new ArrayList<>();
    private static final String TAG = "ActivityCollector";
    private static final String LockThemeActivity = "com.alsatec.galleryvault.theme.LockThemeActivity";
    private static final String UnlockActivity = "com.alsatec.galleryvault.applock.ui.UnlockActivity";

    /**
     * Activity 的添加
     */
    public static void addActivity(AppCompatActivity compatActivity) {
        Log.d(TAG, "addActivity: compatActivity=" + compatActivity.getClass().getName());
        String className = compatActivity.getClass().getName();
        // The match is on the exact runtime class name, so subclasses and every other activity are
        // logged but never stored.
        if (UnlockActivity.equals(className) || LockThemeActivity.equals(className)) {//保存的Activity
            activities.add(compatActivity);
        }
    }

    /**
     * Activity的移除
     */
    public static void removeActivity(AppCompatActivity compatActivity) {
        Log.d(TAG, "removeActivity: compatActivity=" + compatActivity.getClass().getName());
        // List.remove drops only the first equal entry, so a duplicate added twice needs two
        // calls.
        if (activities.contains(compatActivity)) {
            activities.remove(compatActivity);
        }
    }

    /**
     * 输出当前保存的 Activity 数量
     */
    public static void finishAll() {
        Log.d(TAG, "activities.size111============" + activities.size());
    }

    /**
     * 销毁指定的 Activity
     */
    public static void removeSpecificActivity() {
        // An exception thrown inside the loop is printed and ends the loop early, leaving later
        // entries unfinished. One example is a ConcurrentModificationException if the list changes
        // while it is being iterated.
        try {
            for (AppCompatActivity compatActivity : activities) {
                Log.d(TAG, "removeSpecificActivity: compatActivity=" + compatActivity.getClass().getName());
                String className = compatActivity.getClass().getName();
                if (UnlockActivity.equals(className) || LockThemeActivity.equals(className)) {//保存的Activity
                    compatActivity.finish();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
