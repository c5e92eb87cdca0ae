/*
 * Base activity that re-locks the app after the screen turns off or the user presses Home or
 * Recents. onCreate registers a receiver for those broadcasts and queues a check that starts the
 * app-lock boot service if it is not running. Both broadcasts can set the static
 * AppLockUtil.needLockSelf flag, which onResume reads. onResume also reads the unlock mode from
 * preferences and, if a lock is due, opens the unlock screen. onDestroy unregisters the same
 * receiver.
 */
package com.alsatec.tools_privacyspacy;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.alsatec.tools_privacyspacy.utils.ActivityCollector;
import com.alsatec.tools_privacyspacy.utils.AnimUtil;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;

import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * When true, onResume skips the lock check; within this class it is only ever false.
     */
    protected boolean isEnterUnlock = false;
    /**
     * Recomputed by initHasPassword on every onResume, so its initial value is never read.
     */
    protected boolean needDisplayLock = false;
    private static final int MSG_CHECK_APP_LOCK_SERVICE_EXIST = 1;
    private Context mContext;
    /**
     * A Handler built with no Looper uses the creating thread's Looper, so the service check runs
     * on a later pass of the main loop, after onCreate returns.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_APP_LOCK_SERVICE_EXIST:
                    // The running service is matched by its exact class name, and the service is
                    // started only when no match is found.
                    if (!isServiceWork(mContext, "com.alsatec.galleryvault.applock.service.AppLockBootService")) {
                        startService();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the receiver is registered and the message is queued, because both the
        // handler and the receiver rely on it.
        mContext = this;

        Log.d("BaseActivity", "onCreate: isEnterUnlock:" + isEnterUnlock);
        //注册广播
        registerReceiver();
        mHandler.sendEmptyMessage(MSG_CHECK_APP_LOCK_SERVICE_EXIST);

        //跳转动画
        AnimUtil.startActivity(this);

        //加入集合
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("BaseActivity", "onResume: isEnterUnlock:" + isEnterUnlock);
        initHasPassword();
        // Both conditions must hold, and even then the screen opens only if a screen-off, Home or
        // Recents event has set needLockSelf.
        if (!isEnterUnlock && needDisplayLock) {
            //需要加锁
            Log.d("BaseActivity", "onResume: needLockSelf:" + AppLockUtil.needLockSelf + " isEnterUnlock:"+isEnterUnlock);
            if (AppLockUtil.needLockSelf) {
                //需要进入，显示UnlockActivity
                startUnlockActivity();
            }

        }
    }

    @Override
    protected void onDestroy() {
        Log.d("BaseActivity", "onDestroy====");
        //跳转动画
        AnimUtil.finishActivity(this);
        ActivityCollector.removeActivity(this);
        // This must pair with the registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }


    private void initHasPassword() {
        // If no mode has been stored, 0 is passed.
        int unlockMode = mContext.getApplicationContext().getSharedPreferences("AppLockPrefs", Context.MODE_PRIVATE).getInt("unlock_mode", 0);
        needDisplayLock = AppLockUtil.needDisplayLockUI(mContext, unlockMode);
    }

    //显示UnlockActivity ，入参 3
    private void startUnlockActivity() {
        Intent intent = new Intent();
        ComponentName component = new ComponentName(mContext, "com.alsatec.galleryvault.applock.ui.UnlockActivity");
        intent.setComponent(component);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("enter_mode", AppLockUtil.ENTER_LOCK_SELF_MODE);
        Log.d("BaseActivity", "startUnlockActivity");
        mContext.startActivity(intent);
    }

    private void startService() {
        Intent intent = new Intent();
        // Setting the package limits the action to this app, since Android 5.0 and later reject
        // implicit service intents with no package or component.
        intent.setAction("com.alsatec.galleryvault.APP_LOCK_BOOT_SERVICE");
        intent.setPackage(mContext.getPackageName());
        mContext.startService(intent);
    }

    public boolean isServiceWork(Context context, String pathName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 150 entries are returned, so a service beyond that cap counts as not running.
        List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(150);
        if (myList.size() > 0) {
            String serviceName = pathName;
            Log.d("AppLockBoot", "isServiceWork serviceName: "+serviceName);
            for (int i = 0; i < myList.size(); i++) {
                String mName = myList.get(i).service.getClassName().toString();
                if (mName.equals(serviceName)) {
                    isWork = true;
                    break;
                }
            }
            Log.d("AppLockBoot", "isServiceWork=" + isWork);
        } else {
            // An empty list leaves the result false, which makes the caller start the service.
            isWork = false;
        }

        return isWork;
    }

    //注册广播
    private void registerReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        //增加锁屏的广播
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, mFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("BaseActivity", "onReceive: " + action);
            // Screen-off always sets the flag, and nothing in this class ever clears it.
            if (action.equals(Intent.ACTION_SCREEN_OFF)){
                //锁屏
                AppLockUtil.needLockSelf =true;

            }else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                //按Home键或最近任务键
                String reason = intent.getStringExtra("reason");

                // Only the "homekey" and "recentapps" reasons count; a null or other reason, such
                // as a dialog closing, leaves the flag unchanged.
                if (reason != null && (reason.equals("homekey") || reason.equals("recentapps"))) {
                    AppLockUtil.needLockSelf = true;
                }
            }
        }
    };
}
