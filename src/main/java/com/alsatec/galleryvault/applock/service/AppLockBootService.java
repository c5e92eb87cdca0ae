package com.alsatec.galleryvault.applock.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.alsatec.galleryvault.applock.data.AppLock;
import com.alsatec.galleryvault.applock.data.DatabaseHelp;
import com.alsatec.galleryvault.applock.ui.FingerHideActivity;
import com.alsatec.galleryvault.applock.ui.UnlockPopupView;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;

/**
 * Locks other apps. While it runs it watches the foreground app; an app whose lockapp row is
 * LOCKED gets FingerHideActivity (fingerprint sensor and intruder camera) with UnlockPopupView over
 * it. The lock screens report back through ACTION_UNLOCK_VERIFY_UPDATE.
 */
public class AppLockBootService extends Service {
    private static final String TAG = "AppLockBootService";
    private static final int CHECK_INTERVAL = 500;

    private final Handler mHandler = new Handler();
    private boolean mWatching;
    private String mTopPkg;
    private String mLockPkg;
    /** Unlocked app: it is let through until another app comes to the foreground. */
    private String mReleasedPkg;
    /** Set by ACTION_START_UNLOCK_ACTIVITY: the next app the vault opens is let through. */
    private boolean mPassNext;

    private final Runnable mCheckTask = new Runnable() {
        @Override
        public void run() {
            checkTopApp();
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        Log.d(TAG, "onStartCommand: " + action);
        if (AppLockUtil.ACTION_UNLOCK_VERIFY_UPDATE.equals(action)) {
            onUnlockFeedback(intent.getIntExtra(AppLockUtil.EXTRA_UNLOCK_FEEDBACK, 0));
        } else if (AppLockUtil.ACTION_START_UNLOCK_ACTIVITY.equals(action)) {
            mPassNext = true;
        } else if (intent != null && intent.hasExtra(AppLockUtil.EXTRA_PACKAGE_NAME)) {
            // a listed app installed after the list was seeded is LOCKED, as seeding does
            setState(intent.getStringExtra(AppLockUtil.EXTRA_PACKAGE_NAME),
                    AppLock.LOCK_STATE_NOSET, AppLock.LOCK_STATE_LOCKED);
        }
        if (!mWatching) {
            mWatching = true;
            setAppLockEnabled(true);
            mHandler.post(mCheckTask);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mCheckTask);
        UnlockPopupView.getInstance().hidePopupWindow();
        setAppLockEnabled(false);
        super.onDestroy();
    }

    private void setAppLockEnabled(boolean enabled) {
        getSharedPreferences(AppLockUtil.PREFS_APP_LOCK, MODE_PRIVATE).edit()
                .putBoolean(AppLockUtil.PREF_ENABLE_APP_LOCK, enabled).commit();
    }

    private void onUnlockFeedback(int feedback) {
        UnlockPopupView popup = UnlockPopupView.getInstance();
        switch (feedback) {
            case UnLockModeManager.CALLBACK_UNLOCK_SUCCESS:
                popup.reportUnlock();
                popup.hidePopupWindow();
                mReleasedPkg = mLockPkg;
                mLockPkg = null;
                sendBroadcast(new Intent(AppLockUtil.ACTION_EXIT_APP_UNLOCK));
                break;
            case UnLockModeManager.CALLBACK_PASSWORD_INCORRECT:
                sendBroadcast(new Intent(AppLockUtil.EXTRA_PASSWORD_INCORRECT));
                break;
            case UnLockModeManager.FINGER_LOCK_EXIT_ACTION:
                popup.hidePopupWindow();
                mLockPkg = null;
                sendBroadcast(new Intent(AppLockUtil.ACTION_EXIT_APP_UNLOCK));
                break;
            default:
                popup.updateFingerReport(feedback);
                break;
        }
    }

    private void checkTopApp() {
        String top = AppLockUtil.getTopPackageName(this);
        // The vault's own screens (the lock screen included) do not count as leaving an app.
        if (top == null || top.equals(mTopPkg) || top.equals(getPackageName())) {
            return;
        }
        mTopPkg = top;
        if (top.equals(mReleasedPkg) || top.equals(mLockPkg)) {
            return;
        }
        if (mLockPkg != null) {
            // the locked app was left without unlocking it
            UnlockPopupView.getInstance().hidePopupWindow();
            sendBroadcast(new Intent(AppLockUtil.ACTION_EXIT_APP_UNLOCK));
            mLockPkg = null;
        }
        // an unlocked app (state RELEASE) is LOCKED again once it left the foreground
        if (mReleasedPkg != null) {
            setState(mReleasedPkg, AppLock.LOCK_STATE_RELEASE, AppLock.LOCK_STATE_LOCKED);
            mReleasedPkg = null;
        }
        if (mPassNext) {
            mPassNext = false;
            mReleasedPkg = top;
        } else if (isLocked(top)) {
            showLock(top);
        }
    }

    private boolean isLocked(String pkg) {
        int unlockMode = UnLockModeManager.getInstance().getUnLockMode(this);
        if (!AppLockUtil.needDisplayLockUI(this, unlockMode)) {
            return false;
        }
        boolean locked = false;
        Cursor cursor = getContentResolver().query(DatabaseHelp.CONTENT_URI, null,
                DatabaseHelp.APPNAME + "=? AND " + DatabaseHelp.LOCKSTATE + "=?",
                new String[]{pkg, String.valueOf(AppLock.LOCK_STATE_LOCKED)}, null);
        if (cursor != null) {
            locked = cursor.getCount() > 0;
            cursor.close();
        }
        return locked;
    }

    private void setState(String pkg, int from, int to) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelp.LOCKSTATE, to);
        getContentResolver().update(DatabaseHelp.CONTENT_URI, values,
                DatabaseHelp.APPNAME + "=? AND " + DatabaseHelp.LOCKSTATE + "=?",
                new String[]{pkg, String.valueOf(from)});
    }

    private void showLock(String pkg) {
        Log.d(TAG, "showLock: " + pkg);
        mLockPkg = pkg;
        Intent intent = new Intent(this, FingerHideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppLockUtil.EXTRA_ENTER_MODE, AppLockUtil.ENTER_LOCK_APP_MODE);
        intent.putExtra(AppLockUtil.EXTRA_PACKAGE_NAME, pkg);
        startActivity(intent);
        UnlockPopupView.getInstance().createPopupView(this, pkg);
    }
}
