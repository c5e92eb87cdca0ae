/*
 * Groups the app-lock constants (preference keys, intent actions and extras, entry-mode codes)
 * with helpers that find the foreground package, check usage-access and accessibility status, and
 * read or write boolean flags in the PREFS_GALLERYVAULT preferences file. Foreground detection
 * picks its source by API level: usage events on Lollipop and later, the running-task list before
 * that. The flag setters commit synchronously, so a getter called right afterwards sees the new
 * value. needDisplayLockUI combines the mode codes with the stored flags to decide which flag
 * governs showing the lock screen.
 */
package com.alsatec.tools_privacyspacy.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Field;
import java.util.List;

public class AppLockUtil {
    public static final String GUIDE_APP = "app_guide";
    public static final String GUIDE_CAMERA = "app_camera";
    public static final String GUIDE_MAGIC = "magic_guide";
    public static final String PREF_HAS_QUESTION = "has_app_question";
    public static final String PREF_NEED_TIP_PASSWORD = "need_tip_password";
    public static final String PREF_RUN_TIME = "run_time";
    public static final String PREF_LOCK_TIME = "lock_time";
    public static final String PREF_NEED_LOCK_UI = "need_lock_ui";
    public static final String START_BY_VIEW_LOCK_APP = "view_lock_app";

    public static final String IS_PAST_DELAY = "is_past_delay";
    public static final String IS_Dont_Show_AGAIN = "is_dont_show_again";
    public static final String EXTRA_PASSWORD_INCORRECT = "password_incorrect";
    public static final String LAUNCH_COUNT = "launch_count";
    public static final String NOT_FIRST_TIME_LAUNCHED = "is_first_time_launched";
    public static final String UPLOAD_FIST_OPEN = "upload_first_open";
    public static final String NOT_FIRST_TIME_OPEN = "is_first_time_open";
    public static final String DATE_FIRST_LAUNCH = "date_first_launch";
    public static final String LAST_COLLECT_TIME = "last_collect_time";
    public static final String LAST_UPLOAD_BASE_INFO_TIME = "last_upload_base_info_time";
    public static final String LAST_UPLOAD_USER_ACTION_TIME = "last_upload_user_action_time";
    public static final String DATA_COLLECTION_INTENT = "DATA_COLLECTION_INTENT";

    public static final String ACTION_START_UNLOCK_ACTIVITY = "ACTION_START_UNLOCK_ACTIVITY";
    public static final String ACTION_UNLOCK_VERIFY_UPDATE = "ACTION_UNLOCK_VERIFY_UPDATE";
    public static final String ACTION_EXIT_APP_UNLOCK = "ACTION_EXIT_APP_UNLOCK";

    public static final String EXTRA_START_TYPE = "start_type";
    /**
     * Order matters here. needDisplayLockUI treats every value from ENTER_LOCK_SELF_MODE (3)
     * upward as controlled by the fingerprint-lock flag, and the three values below it as
     * controlled by the password flag.
     */
    public static final int ENTER_SELF_MODE = 0;
    public static final int ENTER_MODIFY_PASSWORD_MODE = 1;
    public static final int ENTER_LOCK_APP_MODE = 2;
    public static final int ENTER_LOCK_SELF_MODE = 3;
    public static final int ENTER_LOCK_PLUGIN_MODE = 4;
    public static final int ENTER_LOCK_PLUGIN_CHILD_MODE = 5;
    public static final int ENTER_SET_PASSWORD_MODE = 6;
    public static final int ENTER_SETTING_SET_PASSWORD_MODE = 7;
    public static final int ENTER_SETTING_MODIFY_PASSWORD_MODE = 8;
    public static final int ENTER_SETTING_SET_QUESTION_MODE = 9;
    public static final int ENTER_SETTING_MODIFY_QUESTIONS_MODE = 10;

    public static final String PREFS_GALLERYVAULT = "GalleryVaultPrefs";
    public static final String FORGET_PASSWORD_MODE = "retrieve_password";
    public static final String APP_LOCK_ENTER_ACTION = "com.alsatec.galleryvault.APP_UNLOCK_ENTER";

    public static final String EXTRA_PACKAGE_NAME = "packagename";
    public static final String EXTRA_IS_SELF = "isself";
    public static final String EXTRA_ENTER_MODE = "enter_mode";
    //app 锁 -- 系统运行状态
    public static final String PREFS_APP_LOCK = "AppLockPrefs";
    public static final String APP_LOCK_SERVICE_ACTION = "com.alsatec.galleryvault.APP_LOCK_BOOT_SERVICE";
    public static final String APP_LOCK_SERVICE_NAME = "com.alsatec.galleryvault.applock.service.AppLockBootService";
    public static final String PREF_ENABLE_APP_LOCK = "enable_app_lock";
    public static final String PREF_ENABLE_ACCESSIBILITY = "enable_accessibility";

    public static final String EXTRA_IS_FROM_BOOT = "isfromboot";

    public static final String PREF_FIRST_RUN = "first_run";
    public static final String EXTRA_PATTERN_MODE = "isfrommodes";
    public static final String EXTRA_LATER_TIME = "latertime";
    public static final String APP_LOCK_PATTERN_ACTION = "com.alsatec.galleryvault.APP_LOCK_PATTERN_ENTER";
    public static final String APP_LOCK_MAFP_ACTION = "com.alsatec.galleryvault.APP_UNLOCK_MAFP_ENTER";
    public static final String APP_LOCK_SLFP_ACTION = "com.alsatec.galleryvault.APP_UNLOCK_SLFP_ENTER";
    //app 锁 -- andmfp
    public static final String APP_LOCK_ANDMFP_ACTION = "com.alsatec.galleryvault.APP_LOCK_ANDMFP_ENTER";

    public static final String PREF_FINGER_PRINTER_ENABLE = "fpenable";
    public static final boolean DEFAULT_FINGER_ENABLE = true;

    public static final String EXTRA_UNLOCK_FEEDBACK = "unlock_feedback";

    public static final String PREF_FINGER_LOCK = "password_fingerlock";
    public static final String PREF_UNLOCK_MODE = "unlock_mode";

    private static final String TAG = "AppLockUtil";

    public static boolean needLockSelf = false;

    /**
     * 设置不锁定，直接打开 app
     */
    public static void setAppNotLock(Context context) {
        Intent intentService = new Intent();

        // The implicit intent is restricted to this package because startService rejects implicit
        // service intents from Lollipop on. The extra carries START_BY_VIEW_LOCK_APP under
        // EXTRA_START_TYPE.
        intentService.setPackage(context.getPackageName());
        intentService.setAction(ACTION_START_UNLOCK_ACTIVITY);
        intentService.putExtra(EXTRA_START_TYPE, START_BY_VIEW_LOCK_APP);
        context.startService(intentService);
    }

    /**
     * 获取顶层包
     */
    public static String getTopPackageName(Context context) {
        String topPackageName = null;
        // On Lollipop and later this reads usage events without checking usage access first. It
        // therefore returns null when access is missing or when no app came to the front in the
        // last ten seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topPackageName = getTopPackageOnApi23(context);
        } else {
            topPackageName = getRunningComponentNamePkg(context);
        }
        return topPackageName;
    }

    /**
     * 获取顶层包
     */
    public static String getTopPkgNameForDual(Context context) {
        // Unlike getTopPackageName, usage events are used only when usage access appears granted;
        // otherwise it falls back to the running-task list. The SDK test comes first and
        // short-circuits, so the usage-stats check never runs below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppLockUtil.hasUsagePermissionForDual(context)) {
            return getTopPackageOnApi23(context);
        } else {
            return getRunningComponentNamePkg(context);
        }
    }

    public static boolean hasUsagePermissionForDual(Context context) {
        long ts = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Usage access is inferred from the query result. Without access the system returns an
        // empty list, so any non-empty result over the span from epoch 0 to now counts as
        // permission.
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, ts);
        return !(queryUsageStats == null || queryUsageStats.isEmpty());
    }

    public static String getTopPackageOnApi21(Context c) {
        // hidden process state values: persistent UI and top
        final int processStatePersistentUi = 1;
        final int processStateTop = 2;
        String topPacakgeName = null;
        Field processStateField;
        try {
            // processState is not public, so it is read by reflection. Failing to find or read the
            // field returns null.
            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            return topPacakgeName;
        }
        ActivityManager.RunningAppProcessInfo currentInfo = null;
        ActivityManager.RunningAppProcessInfo foregroundInfo = null;
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        if (appList == null || appList.isEmpty()) {
            return topPacakgeName;
        }
        for (ActivityManager.RunningAppProcessInfo app : appList) {
            // Only processes with foreground importance are considered. The first one in the top
            // state wins and ends the loop; otherwise the last persistent-UI one seen is used.
            // Example: states [A=1, B=1] give B, while [A=1, C=2, D=1] give C.
            if (app == null || app.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }
            int state;
            //Equivalent to calling: app.processState
            try {
                state = processStateField.getInt(app);
            } catch (Exception e) {
                return topPacakgeName;
            }
            if (state == processStateTop) {
                currentInfo = app;
                break;
            } else if (state == processStatePersistentUi) {
                foregroundInfo = app;
            }
        }
        if (currentInfo != null) {
            // The result is a process name, which can differ from the package name when an app
            // runs in a named process.
            topPacakgeName = currentInfo.processName;
        } else {
            if (foregroundInfo != null) {
                topPacakgeName = foregroundInfo.processName;
            }
        }
        return topPacakgeName;
    }

    /**
     * 获取顶层包名
     */
    public static String getTopPackageOnApi23(Context context) {
        String topPackageName = null;
        long endTime = System.currentTimeMillis();
        // Looks back over a fixed 10,000 ms window ending now.
        long beginTime = endTime - 10000;
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents.Event event = new UsageEvents.Event();
        UsageEvents usageEvents = mUsageStatsManager.queryEvents(beginTime, endTime);
        // Events arrive in time order and each MOVE_TO_FOREGROUND overwrites the previous one, so
        // the last foreground switch in the window wins. An app that has stayed in front longer
        // than ten seconds yields null. The single Event object is refilled on each getNextEvent
        // call.
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                topPackageName = event.getPackageName();
            }
        }
        return topPackageName;
    }

    public static String getRunningComponentNamePkg(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Each getRunningTasks(1) call fetches a fresh list holding at most the most recent task.
        // A null list, an empty list or a null first entry returns null.
        if (mActivityManager.getRunningTasks(1) == null || mActivityManager.getRunningTasks(1).isEmpty()
                || mActivityManager.getRunningTasks(1).get(0) == null) {
            return null;
        }

        // cn is null when the task reports no top activity; otherwise the method returns that
        // activity's package.
        ComponentName cn = mActivityManager.getRunningTasks(1).get(0).topActivity;
        if (cn == null) {
            return null;
        }
        return cn.getPackageName();
    }

    public static boolean hasUsagePermission(Context context) {
        // Before Lollipop there is no usage-access setting, so permission is reported as granted.
        // From Lollipop on it uses the same empty-result test as hasUsagePermissionForDual.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        long ts = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, ts);
        return !(queryUsageStats == null || queryUsageStats.isEmpty());
    }

    public static boolean isAccessibilityEnabled(Context context, String componentName) {
        boolean accessEnable = false;
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Enabled services are matched by id prefix. Ids take the form package/class, so
            // passing a package name matches any service of that package.
            List<AccessibilityServiceInfo> accessibilityServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            // An empty list is only logged, and the loop then leaves the result false.
            if (accessibilityServices.isEmpty()) {
                Log.d(TAG, "isAccessibilityEnabled: hasNext empty");
            }
            for (AccessibilityServiceInfo info : accessibilityServices) {
                if (info.getId().startsWith(componentName)) {
                    accessEnable = true;
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception during the lookup makes the method report true rather than false.
            accessEnable = true;
        }
        Log.d(TAG, "isAccessibilityEnabled: accessEnable:" + (accessEnable));
        return accessEnable;
    }

    /**
     * App 锁是否设置了密码
     */
    public static boolean hasSetPassword(Context context) {
        // The password flag is stored under PREF_NEED_LOCK_UI and reads false until it has been
        // written.
        return context.getSharedPreferences(PREFS_GALLERYVAULT, Context.MODE_PRIVATE).getBoolean(PREF_NEED_LOCK_UI, false);
    }

    /**
     * 设置 APP 锁是否设置了密码
     */
    public static void setHasPassword(Context context, boolean needLock) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_GALLERYVAULT, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_NEED_LOCK_UI, needLock);
        // commit writes synchronously and returns whether it succeeded; that result is not used
        // here.
        editor.commit();
    }

    /**
     * App 锁是否设置了问题
     */
    public static boolean hasSetQuestion(Context context) {
        return context.getSharedPreferences(PREFS_GALLERYVAULT, Context.MODE_PRIVATE).getBoolean(PREF_HAS_QUESTION, false);
    }

    /**
     * 设置 APP 锁是否设置了问题
     */
    public static void setHasQuestion(Context context, boolean hasPassword) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_GALLERYVAULT, Context.MODE_PRIVATE).edit();
        // The argument is stored under PREF_HAS_QUESTION, which hasSetQuestion reads back.
        editor.putBoolean(PREF_HAS_QUESTION, hasPassword);
        editor.commit();
    }

    /**
     * 获取用户是否提醒设置密码
     */
    public static boolean needTipSetPassword(Context context) {
        // Defaults to true, so the reminder applies until setTipSetPassword(false) has been
        // written.
        return context.getSharedPreferences(PREFS_GALLERYVAULT, Context.MODE_PRIVATE).getBoolean(PREF_NEED_TIP_PASSWORD, true);
    }

    public static void setTipSetPassword(Context context, boolean isTip) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_GALLERYVAULT, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_NEED_TIP_PASSWORD, isTip);
        editor.commit();
    }

    public static boolean getFingerLockState(Context context) {
        // The fingerprint-lock flag reads false until set. needDisplayLockUI consults it for modes
        // 3 and above.
        return context.getSharedPreferences(PREFS_GALLERYVAULT, Context.MODE_PRIVATE).getBoolean(PREF_FINGER_LOCK, false);
    }

    public static void setFingerLockState(Context context, boolean fingerLock) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_GALLERYVAULT, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_FINGER_LOCK, fingerLock);
        editor.commit();
    }

    /**
     * 是否已经设置了密码
     */
    public static boolean needDisplayLockUI(Context context, int unlockMode) {
        boolean result;
        // Example: ENTER_LOCK_APP_MODE (2) reads the password flag through hasSetPassword, while
        // ENTER_LOCK_PLUGIN_MODE (4) reads the fingerprint-lock flag. Negative values also fall to
        // the password branch.
        if (unlockMode >= ENTER_LOCK_SELF_MODE) {
            result = getFingerLockState(context);
        } else {
            result = hasSetPassword(context);
        }
        return result;
    }

}
