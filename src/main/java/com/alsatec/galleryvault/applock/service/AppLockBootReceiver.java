/*
 * Starts the app's lock service, addressed by the action
 * "com.alsatec.galleryvault.APP_LOCK_BOOT_SERVICE" and limited to this package, in response to
 * system broadcasts. Boot completion always starts it with the extras packagename "applock" and
 * isfromboot true. A package install starts it with the new package's name. User unlock,
 * connectivity and Wi-Fi broadcasts start it only when isServiceWork does not find it running.
 */
package com.alsatec.galleryvault.applock.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class AppLockBootReceiver extends BroadcastReceiver {
    private static final String TAG = "AppLockBootReceiver";

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        String action = receivedIntent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            //boot complete
            Intent intent = new Intent();
            intent.setAction("com.alsatec.galleryvault.APP_LOCK_BOOT_SERVICE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("packagename", "applock");
            intent.putExtra("isfromboot", true);
            context.startService(intent);
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // strip the "package:" prefix of the data URI
            String packageName = receivedIntent.getDataString().trim().substring(8);
            // Sends no isfromboot extra, unlike the boot and restart paths.
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("com.alsatec.galleryvault.APP_LOCK_BOOT_SERVICE");
            serviceIntent.setPackage(context.getPackageName());
            serviceIntent.putExtra("packagename", packageName);
            context.startService(serviceIntent);
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            // These broadcasts read nothing from the intent; they only trigger the running check.
            checkAppLockService(context);
        } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            checkAppLockService(context);
        } else if (action.equals("android.net.wifi.RSSI_CHANGED") || action.equals("android.net.wifi.STATE_CHANGE") || action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
            checkAppLockService(context);
        }
    }

    /**
     * Sends the same intent as the boot path, but only after checking by class name that the
     * service is not already in the running list.
     */
    private void checkAppLockService(Context context) {
        if (!isServiceWork(context, "com.alsatec.galleryvault.applock.service.AppLockBootService")) {
            Intent intent = new Intent();
            intent.setAction("com.alsatec.galleryvault.APP_LOCK_BOOT_SERVICE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("packagename", "applock");
            intent.putExtra("isfromboot", true);
            context.startService(intent);
        }
    }

    /**
     * Compares the class names of up to 150 running services with pathName; an empty list or no
     * match returns false.
     */
    private boolean isServiceWork(Context context, String pathName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(150);
        if (myList.size() > 0) {
            String serviceName = pathName;
            for (int i = 0; i < myList.size(); i++) {
                String mName = myList.get(i).service.getClassName().toString();
                if (mName.equals(serviceName)) {
                    isWork = true;
                    break;
                }
            }
            Log.d(TAG, "isServiceWork=" + isWork);
        }
        return isWork;
    }
}
