/*
 * Runs in-app update checks as one process-wide instance. A check asks an update source for the
 * latest package info. The source's listener posts that info to a Handler, which decides whether
 * it is newer than the installed version and then either reports it to the UI listener or starts
 * an update through the update action. The Fine or Google source and action are picked once, at
 * construction. One mUpdateState field, shared by manual checks, automatic checks and action
 * callbacks, keeps an automatic check from starting while an update is running.
 */
package com.alsatec.center.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alsatec.center.CenterConfig;

public class PackageUpdate implements UpdateAction.UpdateActionListener {
    private static final String TAG = "Update.PackageUpdate";

    /**
     * onNoUpdate is sent only for results of the normal source with nothing newer, never for
     * automatic checks. onApkUpdate is sent when a newer version is found while a listener is set.
     */
    public interface UpdateListener {
        void onNoUpdate();
        void onApkUpdate(UpgradeAPKInfo upgradeAPKInfo, String strVersion);
    }

    /**
     * Cleared by onDestory, so the next getIns builds a fresh instance.
     */
    private static PackageUpdate sInsCheckVersionUpdate;
    /**
     * Guards the state test and source start in check and autoCheck. It is a different monitor
     * from the class lock that getIns and onDestory use.
     */
    private static Object sLock = new Object();

    private static final int STATE_NONE = 0; //空闲状态可以更新
    /**
     * Set while an update action runs. No state value of 1 is used.
     */
    private static final int STATE_UPDATE = 2;

    private Context mContext;
    private int mUpdateState;
    private UpdateListener mUpdateListener;

    private UpdateAction mUpdateAction;
    private UpdateSource mAutoUpdateSource;
    private static final int MSG_UPDATE_NORMAL = 1000;

    private static final int MSG_UPDATE_AUTO = 1001;
    private UpdateSource mNormalUpdateSource;

    private String mCurVersionName;
    private int mCurVersionCode;

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates the
     * instance. The first getIns must therefore run on a Looper thread, and doAutoUpdate and
     * doNormalUpdate always run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: msg.what:" + msg.what);
            switch (msg.what) {
                case MSG_UPDATE_AUTO:
                    doAutoUpdate((UpgradeAPKInfo) msg.obj);
                    break;
                case MSG_UPDATE_NORMAL:
                    doNormalUpdate((UpgradeAPKInfo) msg.obj, false);
                    break;

                default:
                    break;
            }
        }
    };

    private UpdateSource.UpdateInfoListener mAutoUpdateInfoListener = new UpdateSource.UpdateInfoListener() {
        @Override
        public void onGetAPKInfo(UpgradeAPKInfo info) {
            // Dropping the queued message first coalesces results: if two arrive within 200 ms,
            // only the later one is processed.
            mHandler.removeMessages(MSG_UPDATE_AUTO);
            Message message = new Message();
            message.what = MSG_UPDATE_AUTO;
            message.obj = info;
            mHandler.sendMessageDelayed(message, 200);
        }

    };

    private UpdateSource.UpdateInfoListener mNormalUpdateInfoListener = new UpdateSource.UpdateInfoListener() {
        @Override
        public void onGetAPKInfo(UpgradeAPKInfo info) {
            // Normal results are handled without delay, replacing any normal message still queued.
            mHandler.removeMessages(MSG_UPDATE_NORMAL);
            Message message = new Message();
            message.what = MSG_UPDATE_NORMAL;
            message.obj = info;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Only the first caller's context is kept; later contexts are ignored until onDestory clears
     * the instance.
     */
    public static synchronized PackageUpdate getIns(Context context) {
        if (sInsCheckVersionUpdate == null) {
            sInsCheckVersionUpdate = new PackageUpdate(context);
        }
        return sInsCheckVersionUpdate;
    }

    public void setUpdateListener(UpdateListener listener) {
        mUpdateListener = listener;
        // Clearing the listener also marks the state idle without calling the action's stop.
        if (mUpdateListener == null) {
            mUpdateState = STATE_NONE;
        }
    }

    private PackageUpdate(Context context) {
        // The application context is kept so the long-lived instance holds no Activity.
        mContext = context.getApplicationContext();
        if (CenterConfig.is2b()) {
            mUpdateAction = new FineUpdateAction(mContext);
            mAutoUpdateSource = new FineUpdateSource(mContext, mAutoUpdateInfoListener);
            mNormalUpdateSource = new FineUpdateSource(mContext, mNormalUpdateInfoListener);
        } else {
            mUpdateAction = new GoogleUpdateAction(mContext);
            mAutoUpdateSource = new GoogleUpdateSource(mContext, mAutoUpdateInfoListener);
            mNormalUpdateSource = new GoogleUpdateSource(mContext, mNormalUpdateInfoListener);
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mCurVersionName = packageInfo.versionName;
            mCurVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "PackageUpdate create, VersionName:" + mCurVersionName + ", VersionCode:" + mCurVersionCode);
    }

    /**
     * update package manually
     */
    public void update(UpgradeAPKInfo info) {
        Log.d(TAG, "update package, info:" + info);
        // The state is set before calling the action, so a synchronous onActionFinished inside
        // update can still return it to idle. Set afterwards, it would stay STATE_UPDATE and block
        // automatic checks.
        mUpdateState = STATE_UPDATE;
        mUpdateAction.update(info, UpdateAction.UPDATE_NORMAL, this);
    }

    public boolean isNetworkAvailable(Context context) {
        return UpdateUtils.isNetworkAvailable(context);
    }

    /**
     * check version update manually
     */
    public boolean check(Context context) {
        Log.d(TAG, "check start");

        // Returning true means the fetch was started, not that an update exists. The result
        // arrives later through mNormalUpdateInfoListener and doNormalUpdate(info, false).
        synchronized (sLock) {
            if (!UpdateUtils.isNetworkAvailable(context)) {
                return false;
            }
            // A manual check takes priority: a running update is stopped so the new result is not
            // rejected by the state test in doNormalUpdate.
            if (mUpdateState != STATE_NONE) {
                stop();
            }
            mNormalUpdateSource.checkUpdate();

            return true;
        }
    }

    /**
     * auto check update,call by internal
     */
    public void autoCheck(boolean forceCheck, String reason) {
        Log.i(TAG, "autoCheck2 start, reason:" + reason);
        if (mContext == null) {
            return;
        }

        synchronized (sLock) {
            // Unlike check, an automatic check never interrupts a running update; it just returns.
            if (mUpdateState != STATE_NONE || !UpdateUtils.isNetworkAvailable(mContext)) {
                return;
            }
            // forceCheck fetches fresh info from the auto source. Otherwise a message with null
            // info is queued, and doAutoUpdate then falls back to the saved info.
            if (forceCheck) {
                if (mAutoUpdateSource != null) {
                    mAutoUpdateSource.checkUpdate();
                }
            } else {
                mHandler.removeMessages(MSG_UPDATE_AUTO);
                Message message = new Message();
                message.what = MSG_UPDATE_AUTO;
                message.obj = null;
                mHandler.sendMessageDelayed(message, 200);
            }
        }
    }

    private void stop() {
        // The action is told to stop only when an update is actually running; the state becomes
        // idle either way.
        if (mUpdateState == STATE_UPDATE) {
            mUpdateAction.stop();
        }
        mUpdateState = STATE_NONE;
    }

    @Override
    public void onActionFinished() {
        mUpdateState = STATE_NONE;
    }

    @Override
    public void installAPK(String path) {
    }

    private boolean hasNewVersion(UpgradeAPKInfo info) {
        Log.i(TAG, "hasNewVersion, VersionCode[now:" + mCurVersionCode + ", new:" + info.getVersionCode()
                + "], VersionName[now:" + mCurVersionName + ", new:" + info.getVersionName() + "]");

        // Example: installed code 5, name "1.1". Info with code 7 is newer by code. Info with code
        // 0 or 3 but name "1.2" is newer by name. Info with code 3 and name "1.1" is not newer.
        if (mContext.getPackageName().equals(info.getPacakageName())) {
            if (info.getVersionCode() > 0 && mCurVersionCode < info.getVersionCode()) {
                return true;
            } else if (info.getVersionName() != null && !info.getVersionName().equals("")
                    && !info.getVersionName().equals(mCurVersionName)) {
                return true;
            }
        } else {
            Log.w(TAG, "hasNewVersion error! packge name:" + info.getPacakageName() + ", my:" + mContext.getPackageName());
        }

        return false;
    }

    private void doAutoUpdate(UpgradeAPKInfo info) {
        Log.i(TAG, "doAutoUpdate");
        // Both message types are cleared so a queued, stale result cannot run again after this
        // one.
        mHandler.removeMessages(MSG_UPDATE_AUTO);
        mHandler.removeMessages(MSG_UPDATE_NORMAL);

        if (mUpdateState != STATE_NONE) {
            Log.w(TAG, "doAutoUpdate, state error! mUpdateState:" + mUpdateState);
            return;
        }

        // A null info comes from a non-forced autoCheck, so the last saved info is used instead.
        if (info == null) {
            info = UpgradeAPKInfo.loadUpgradeAPKInfo(mContext);
        }

        if (info == null) {
            Log.e(TAG, "autoCheck2 null info");
            return;
        }

        if (!hasNewVersion(info)) {
            Log.w(TAG, "doAutoUpdate, not found new version");
            return;
        }

        // In the foreground the user is asked through the listener, with startAuto true so
        // onNoUpdate is suppressed. In the background the action updates directly in auto mode.
        if (!UpdateUtils.isApplicationBroughtToBackground(mContext)) {
            doNormalUpdate(info,  true);
        } else {
            mUpdateAction.update(info, UpdateAction.UPDATE_AUTO, this);
            mUpdateState = STATE_UPDATE;
        }
        // The info is saved on both paths, so a later non-forced autoCheck can reuse it.
        UpgradeAPKInfo.saveUpgradeAPKInfo(mContext, info);
    }

    private void doNormalUpdate(UpgradeAPKInfo info, boolean startAuto) {
        Log.i(TAG, "doNormalUpdate");
        mHandler.removeMessages(MSG_UPDATE_AUTO);
        mHandler.removeMessages(MSG_UPDATE_NORMAL);

        if (mUpdateState != STATE_NONE) {
            Log.w(TAG, "doNormalUpdate, state error! mUpdateState:" + mUpdateState);
            return;
        }

        if (!hasNewVersion(info)) {
            // Automatic checks stay silent when nothing is newer; only a manual result reports
            // onNoUpdate.
            if (!startAuto && mUpdateListener != null) {
                mUpdateListener.onNoUpdate();
            }
            Log.w(TAG, "doNormalUpdate, not found new version! ");
            return;
        }

        if (mUpdateListener != null) {
            mUpdateListener.onApkUpdate(info, info.getVersionName());
            Log.d(TAG, "mUpdateListener.onApkUpdate");
        } else {
            Log.w(TAG, "doNormalUpdate error!, mUpdateListener null");
        }
    }

    public void onDestory() {
        // Queued messages are removed so doAutoUpdate or doNormalUpdate cannot run after mContext
        // is nulled below.
        mHandler.removeMessages(MSG_UPDATE_NORMAL);
        mHandler.removeMessages(MSG_UPDATE_AUTO);

        // Detach every listener and reset state. With mContext null, autoCheck returns at once;
        // the singleton is dropped so the next getIns builds a live instance.
        mAutoUpdateSource.setUpdateInfoListener(null);
        mNormalUpdateSource.setUpdateInfoListener(null);
        mUpdateListener = null;
        mUpdateState = STATE_NONE;
        mNormalUpdateInfoListener= null;

        mContext = null;
        // Locks the same monitor as the synchronized getIns, so the clear cannot interleave with
        // getIns creating an instance.
        synchronized (PackageUpdate.class) {
            if (sInsCheckVersionUpdate == this) {
                sInsCheckVersionUpdate = null;
            }
        }
    }

}
