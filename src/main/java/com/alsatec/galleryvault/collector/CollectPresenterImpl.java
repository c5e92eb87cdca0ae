/*
 * Schedules collection and upload of device data, the installed-app list and user-action records,
 * keeping last-run times in VaultSP to space runs apart. Collection goes through
 * CollectOperateExecutor with this object as listener, and its insert callbacks trigger the
 * matching upload through UploadOperateExecutor; user actions are uploaded directly.
 */
package com.alsatec.galleryvault.collector;

import android.content.Context;
import android.util.Log;

import com.alsatec.center.datacollector.collector.CollectOperateExecutor;
import com.alsatec.center.datacollector.collector.CollectResultListener;
import com.alsatec.center.datacollector.upload.UploadOperateExecutor;
import com.alsatec.galleryvault.VaultMVP;
import com.alsatec.galleryvault.util.VaultSP;
import com.alsatec.tools_privacyspacy.utils.CommonUtil;

public class CollectPresenterImpl implements VaultMVP.CollectPresenter, CollectResultListener {

    private static final String TAG = "CollectPresenterImpl";
    private Context mContext;
    public static final String baseUri = "http://collector.example:8080";

    public CollectPresenterImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void uploadCollectData() {
        Log.d(TAG, "uploadCollectData: ");
        boolean isFirstActivate = VaultSP.getIsFirstActivate(mContext);
        // This date is written only in insertDeviceInfoResult. The check is strict, so at exactly
        // 259200000 ms elapsed it is still false.
        long lastUploadDate = VaultSP.getUploadBaseDataDate(mContext);

        // three days between base data uploads
        boolean isOutSpaceDate = (System.currentTimeMillis() - lastUploadDate
                - 259200000L) > 0;

        Log.d(TAG, "uploadCollectData: isFirstActivate=" + isFirstActivate);
        Log.d(TAG, "uploadCollectData: isOutSpaceDate=" + isOutSpaceDate);

        // First activation collects device data without the app list and clears the flag once
        // collection starts; with no network the flag stays set for the next call.
        if (isFirstActivate && CommonUtil.isNetworkConnected(mContext)) {
            collecetBaseData();
            VaultSP.setIsFirstActivate(mContext, false);
        } else {
            // Later runs need both the interval and a connection; the app list is requested before
            // device data.
            if (isOutSpaceDate && CommonUtil.isNetworkConnected(mContext)) {
                collectAppInstalledList();
                collecetBaseData();
            }
        }
    }

    @Override
    public void uploadUserActionInfo() {
        Log.d(TAG, "uploadUserActionInfo: ");

        // This path checks no network state. The stored time is the value read before the uploads,
        // written once both calls return.
        long lastUploadTime = VaultSP.getUploadUseActionTime(mContext);
        long currentTime = System.currentTimeMillis();
        // twelve hours between user action uploads
        boolean isOutSpaceTime = (currentTime - lastUploadTime
                - 43200000L) > 0;
        Log.d(TAG, "uploadUserActionInfo: isOutSpaceTime=" + isOutSpaceTime);

        if (isOutSpaceTime) {
            // 基本信息、用戶操作信息上傳.
            UploadOperateExecutor uploadOperateExecutor = new UploadOperateExecutor(mContext);
            uploadOperateExecutor.upLoadUserActionInfo();
            uploadOperateExecutor.upLoadBasicActionInfo();

            VaultSP.setUploadUseActionTime(mContext, currentTime);
        }
    }

    private void collecetBaseData() {
        // 開始設備信息 .
        Log.d(TAG, "collecetBaseData: ");
        CollectOperateExecutor collectOperateExecutor = new CollectOperateExecutor(mContext,
                this);
        collectOperateExecutor.getDeviceInfo();
    }

    private void collectAppInstalledList() {
        Log.d(TAG, "collectAppInstalledList: ");
        // 開始App信息
        CollectOperateExecutor collectOperateExecutor = new CollectOperateExecutor(mContext,
                this);
        collectOperateExecutor.getAppInfo();
    }

    /**
     * Called after the app list is inserted; rowId is not read, and a new executor uploads the app
     * data.
     */
    @Override
    public void insertAppInfoResult(long rowId) {
        Log.d(TAG, "insertAppInfoResult: ");

        UploadOperateExecutor uploadOperateExecutor = new UploadOperateExecutor(mContext);
        uploadOperateExecutor.upLoadAppInfo();
    }

    @Override
    public void insertDeviceInfoResult(long rowID) {
        // Records now as the date uploadCollectData measures its interval from.
        Log.d(TAG, "insertDeviceInfoResult: ");
        UploadOperateExecutor uploadOperateExecutor = new UploadOperateExecutor(mContext);
        uploadOperateExecutor.upLoadDeviceInfo();

        VaultSP.setUploadBaseDataDate(mContext, System.currentTimeMillis());
    }

}
