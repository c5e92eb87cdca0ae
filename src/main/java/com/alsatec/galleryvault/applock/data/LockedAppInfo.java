/*
 * Holds a shared list of launcher activities whose packages are marked locked. startLoadData first
 * reads an enable flag from SharedPreferences. If the flag is set, it reads the package names
 * whose state is above zero from the content provider, then keeps only the launcher activities
 * from PackageManager that belong to those packages. The isLocked flag works as a gate: while it
 * is set, getAppinfo, getSize and getSelectedCount report an empty list without touching the
 * stored one. getInstance gives a lazily created shared instance, but the public constructor also
 * allows separate instances.
 */
package com.alsatec.galleryvault.applock.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * this class is used to load and store locked app packagename
 */
public class LockedAppInfo {

    private final static String TAG = "LockedAppInfo";
    /**
     * volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    public static volatile LockedAppInfo mLockedAppInfo = null;

    /**
     * Filled by startLoadData and addApp, and cleared only when a load runs with locking enabled.
     */
    private List<AppLaunchInfo> appinfoList = new ArrayList<>();
    /**
     * Gate for the read methods; it hides the list but never clears it.
     */
    private boolean isLocked = false;

    private boolean enableLock = false;
    /**
     * Package names taken from provider rows whose state is above zero, rebuilt on every
     * loadDataBase call.
     */
    private List<String> appLockList = new ArrayList<>();

    public static LockedAppInfo getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (mLockedAppInfo == null) {
            synchronized (LockedAppInfo.class) {
                if (mLockedAppInfo == null) {
                    mLockedAppInfo = new LockedAppInfo();
                }
            }
        }
        return mLockedAppInfo;
    }

    public LockedAppInfo() {

    }

    public void setLocked() {
        isLocked = true;
    }

    public void setUnLocked() {
        isLocked = false;
    }


    public boolean isListLocked() {
        return isLocked;
    }

    private boolean checkEnableLock(Context mContext) {

        final SharedPreferences sp = mContext.getSharedPreferences(
                "AppLockPrefs", Context.MODE_PRIVATE);
        // A missing key reads as false, so nothing is loaded until the flag has been stored as
        // true.
        enableLock = sp.getBoolean("enable_app_lock", false);
        return enableLock;
    }

    private void loadDataBase(Context mContext) {

        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(DatabaseHelp.CONTENT_URI, null, null, null, null);
        // Cleared before the null check, so a null cursor leaves the list empty instead of stale.
        appLockList.clear();


        if (null != cursor) {
            if (cursor.getCount() > 0) {
                Log.d(TAG, "startLoadData==== count:" + cursor.getCount());

                while (cursor.moveToNext()) {
                    int lock_state = cursor.getInt(cursor.getColumnIndex("state"));
                    String name = cursor.getString(cursor.getColumnIndex("appname"));
                    // Rows with state 0 or below are skipped, so a package counts as locked only
                    // while its state is positive.
                    if (lock_state > 0) {
                        appLockList.add(name);
                    }

                }

            }

        }
        if (null != cursor) {
            cursor.close();
        }
    }

    /**
     * accord to the locked application list operation record,
     * select out all the systems of installed application
     */

    public int startLoadData(Context mContext) {

        // Stays 0 when locking is disabled; appinfoList is then left as it was, so earlier entries
        // remain visible through getAppinfo.
        int count = 0;
        if (checkEnableLock(mContext)) {
            loadDataBase(mContext);
            // Cleared after the package names are reloaded and before the scan, so each enabled
            // load rebuilds the list from scratch.
            clearApps();
            PackageManager pm = mContext.getPackageManager();

            Intent intentToResolve = new Intent(Intent.ACTION_MAIN);
            intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
            // Only activities with MAIN and LAUNCHER are returned, so a package with two launcher
            // activities adds two entries.
            List<ResolveInfo> ris = pm.queryIntentActivities(intentToResolve, 0);

            if (ris != null && !ris.isEmpty()) {
                for (ResolveInfo ri : ris) {
                    // For example, if appLockList holds one package and that package has one
                    // launcher activity, exactly one AppLaunchInfo is added and the method returns
                    // 1.
                    if (appLockList.contains(ri.activityInfo.packageName)) {
                        AppLaunchInfo info = new AppLaunchInfo();
                        info.setLabel(ri.loadLabel(pm).toString());
                        info.setAppIcon(ri.loadIcon(pm));
                        info.setPackageName(ri.activityInfo.packageName);
                        info.setClassName(ri.activityInfo.name);
                        Log.d(TAG, "startLoadData: app:" + ri.activityInfo.packageName + " class:" + ri.activityInfo.name);

                        appinfoList.add(info);
                    }
                }
            }
            count = appinfoList.size();
            Log.d(TAG, "<====startLoadData count:" + count);

        } else {
            Log.d(TAG, "startLoadData: Not yet enable lock protection");
        }
        return count;
    }


    public void addApp(AppLaunchInfo tempApp) {
        // Duplicates are filtered through AppLaunchInfo's equals, so identity comparison applies
        // unless that class overrides it.
        if (!appinfoList.contains(tempApp)) {
            appinfoList.add(tempApp);
        }

    }

    /**
     * @return list size of app info
     */
    public int getSelectedCount() {
        return !isListLocked() && appinfoList != null ? appinfoList.size() : 0;
    }


    /**
     * Returns the stored list itself, so a caller's changes alter the shared state; while locked,
     * a fresh empty list is returned instead.
     */
    public List<AppLaunchInfo> getAppinfo() {
        if (!isListLocked())
            return appinfoList;
        else
            return new ArrayList<>();
    }


    public int getSize() {
        if (!isListLocked())
            return appinfoList.size();
        else
            return 0;
    }

    private void clearApps() {
        appinfoList.clear();
    }
}
