/*
 * Downloads an upgrade APK with the system DownloadManager into the public Downloads folder and
 * installs it when the completion broadcast arrives. update checks Wi-Fi and isAutoInstall when
 * the type is UPDATE_NONE, then calls downloadApk. downloadApk deletes the old file, enqueues the
 * request, stores its id in a static field and registers DownloadReceiver. The receiver acts only
 * on the stored id and checks the file's size and signature. doInstallApk then opens the system
 * installer or hands the URI to the listener, and unregisters the receiver. stop unregisters early
 * and replaces the stored id, so later broadcasts are ignored.
 */
package com.alsatec.center.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

public class FineUpdateAction implements UpdateAction {
    private static final String TAG = "Update." + FineUpdateAction.class.getSimpleName();

    /**
     * Fixed file name, so the downloader, the receiver and removeDownloadApk all build the same
     * path, and each new download replaces the previous APK.
     */
    public static final String DOWNLOAD_APK_NAME = "PrivacySpace.apk";

    private Context mContext;
    private IntentFilter mIntentFilter;
    private DownloadReceiver mDownloadReceiver;
    private UpdateAction.UpdateActionListener mListener;
    private int mUpdateType;

    public FineUpdateAction(Context context) {
        mContext = context;
        mIntentFilter = new IntentFilter();
        // Only completion broadcasts are received; the receiver then compares each one against the
        // stored download id.
        mIntentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    }

    public class DownloadReceiver extends BroadcastReceiver {
        private static final String TAG = "DownloadReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The value is -1 when the intent has no id, which matches neither the initial 0 nor
            // the value stop stores.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String action = intent.getAction();
            Log.d(TAG, "ACTION_DOWNLOAD_COMPLETE: downloadId:" + downloadId
                    + ", action:" + action);
            if (getDownloadApkId() == downloadId) {
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                Uri downloaded = Uri.withAppendedPath(Uri.fromFile(path), DOWNLOAD_APK_NAME);
                File file = new File(downloaded.getPath());

                long length = file.length();
                Log.d(TAG, "ACTION_DOWNLOAD_COMPLETE: length:" + length);
                // Installs only if the file exists, is over 100 bytes and passes
                // isSignedAsThisApp; otherwise it only logs, and the listener is not called.
                if (file.exists() && length > 100 && isSignedAsThisApp(file)) {
                    doInstallApk(downloaded);
                } else {
                    Log.d(TAG, "file error!");
                }
            }
        }
    }

    /**
     * Accepts the archive only if it declares this app's package name and its signature array
     * equals the installed app's, element by element and in order. Unreadable archive info, empty
     * signatures or a failed lookup of the installed package all yield false.
     */
    private boolean isSignedAsThisApp(File apk) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Static, so every FineUpdateAction instance and its receiver compare against the most
     * recently enqueued id.
     */
    private static long mDownloadId;

    private static long getDownloadApkId() {
        return mDownloadId;
    }

    private static void setDownloadApkId(long downloadId) {
        mDownloadId = downloadId;
    }

    @Override
    public void update(UpgradeAPKInfo upgradeAPKInfo, int checkType,
                       UpdateActionListener listener) {
        // For UPDATE_NONE the download goes ahead only on Wi-Fi and when isAutoInstall allows it;
        // other types skip both checks.
        if(checkType == UPDATE_NONE){
            if(!UpdateUtils.isWifiConnected(mContext)){
                Log.w(TAG, "autoCheck error! not Wifi");
                return;
            }
            if(!isAutoInstall(mContext)){
                Log.e(TAG, "doAutoUpdate, not allowed install");
                return;
            }
        }

        downloadApk(upgradeAPKInfo, checkType);
        mListener = listener;
    }

    @Override
    public void stop() {
        if (mDownloadReceiver != null) {
            mContext.unregisterReceiver(mDownloadReceiver);
        }
        mDownloadReceiver = null;
        // Negative sentinel, so a completion broadcast for the earlier download no longer matches
        // the stored id.
        setDownloadApkId(-999999999L);
    }

    //TODO: user setting
    public static boolean isAutoInstall(Context c) {
        // Ignores its argument and returns true, so the isAutoInstall checks in update and
        // doInstallApk never stop anything.
        return true;
    }

    public void downloadApk(UpgradeAPKInfo upgradeAPKInfo, int checkType) {
        Uri downloadUri = Uri.parse(upgradeAPKInfo.getDownloadURL());
        Log.i(TAG, "downloadApk, uri:" + downloadUri + ", type:" + checkType);
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request downloadRequest = new DownloadManager.Request(downloadUri);
        downloadRequest.setAllowedOverRoaming(false);
        downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_APK_NAME);
        // UPDATE_AUTO downloads use Wi-Fi only and show no notification; every other type may also
        // use mobile data. Roaming is disabled for all types.
        if (checkType == UPDATE_AUTO) {
            downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        } else {
            downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE);
        }

        // Deleted first so the receiver's length and signature checks see only this download's
        // file at the fixed path.
        removeDownloadApk();

        long downloadId = downloadManager.enqueue(downloadRequest);
        Log.i(TAG, "downloadApk, downloadId:" + downloadId);
        // Stored before the receiver is registered, so any completion broadcast is compared
        // against this id.
        setDownloadApkId(downloadId);

        if (mDownloadReceiver == null) {
            mDownloadReceiver = new DownloadReceiver();
        }

        mContext.registerReceiver(mDownloadReceiver, mIntentFilter);

        // doInstallApk reads this value to choose how to install; UPDATE_NONE matches neither of
        // its branches, so the APK is downloaded but not installed.
        mUpdateType = checkType;
    }

    private void removeDownloadApk() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Uri downloaded = Uri.withAppendedPath(Uri.fromFile(path), DOWNLOAD_APK_NAME);

        File file = new File(downloaded.getPath());
        if (file.exists()) {
            file.delete();
        }
    }

    private void doInstallApk(Uri downloadedUri) {
        Log.d(TAG, "installApk, mUpdateType" + mUpdateType
                + ", uri:" + downloadedUri);
        // The normal path opens the system package installer for the APK as a new task, since the
        // context may not be an Activity.
        if (mUpdateType == UPDATE_NORMAL) {
            Intent installIntent = new Intent();
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setAction(Intent.ACTION_VIEW);
            Uri installUri = downloadedUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the installer takes the file through this app's FileProvider.
                installUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider",
                        new File(downloadedUri.getPath()));
                // Lets the installer read the content URI that FileProvider produced.
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            installIntent.setDataAndType(installUri, "application/vnd.android.package-archive");
            mContext.startActivity(installIntent);
        } else if (mUpdateType == UPDATE_AUTO) {
            // The automatic path installs only while the app is in the background and auto install
            // is allowed; otherwise it deletes the downloaded file.
            if (!UpdateUtils.isApplicationBroughtToBackground(mContext)
                    || !isAutoInstall(mContext)) {
                Log.w(TAG, "UPDATE_AUTO fail! user enter app");
                removeDownloadApk();
            } else {
                Log.d(TAG, "installApk background");
                if (mListener != null) {
                    mListener.installAPK(downloadedUri.toString());
                }
            }
        }
        // Reset for any type, and onActionFinished follows even when the automatic install was
        // refused.
        mUpdateType = UPDATE_NONE;
        if (mListener != null) {
            mListener.onActionFinished();
        }
        // After this, completion broadcasts are no longer delivered until downloadApk registers
        // the receiver again.
        mContext.unregisterReceiver(mDownloadReceiver);
        mDownloadReceiver = null;
    }
}
