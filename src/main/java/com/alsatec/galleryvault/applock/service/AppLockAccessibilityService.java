/*
 * Bound service whose onBind returns a LocalBinder, so a client in the same process gets the
 * service instance directly through getService(); onBind and onDestroy only log.
 */
package com.alsatec.galleryvault.applock.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class AppLockAccessibilityService extends Service {
    private static final String TAG = "AppLockAccessibilityService";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "AppLockAccessibilityService: onBind()");
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "AppLockAccessibilityService: onDestroy()");
        super.onDestroy();
    }

    /**
     * Hands back the object itself, so this works only for binds from the same process.
     */
    public class LocalBinder extends Binder {
        public AppLockAccessibilityService getService() {
            return AppLockAccessibilityService.this;
        }
    }
}
