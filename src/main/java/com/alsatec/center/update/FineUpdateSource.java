/*
 * Fetches upgrade info from the configured server. checkUpdate starts an AsyncTask that serializes
 * the collected head info to JSON and posts it synchronously through FineUpdateAPI on a background
 * thread. The result goes to the listener on the main thread. Whenever the listener is called it
 * gets a non-null UpgradeAPKInfo, because an IOException or a null body is replaced by
 * creatEmptyAPKInfo.
 */
package com.alsatec.center.update;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alsatec.center.CenterConfig;
import com.alsatec.center.datacollector.entity.HeadInfo;
import com.alsatec.center.datacollector.pipelines.HeadInfoCollector;
import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The update info source from fos server.
 */
public class FineUpdateSource implements UpdateSource {
    private static final String TAG = "Update.FineUpdateSource";

    public static final String SERVER_HQ_YAHOO_RESOURCE_BASE = "http://updates.server.example:8080/";

    /**
     * Built once in the constructor and reused by every check.
     */
    private final FineUpdateAPI updateServer;
    private Retrofit mRetrofit;
    private Context context;
    private UpdateInfoListener updateInfoListener;

    public FineUpdateSource(Context context, UpdateInfoListener l) {
        this.context = context;

        mRetrofit = new Retrofit.Builder()
                .baseUrl(CenterConfig.getServerBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        updateServer = mRetrofit.create(FineUpdateAPI.class);

        setUpdateInfoListener(l);
    }

    @Override
    public void checkUpdate() {
        AccessServer accessServer = new AccessServer();
        // A new task is needed for each check because an AsyncTask runs only once; execute queues
        // it on AsyncTask's shared serial executor.
        accessServer.execute();
    }

    @Override
    public void setUpdateInfoListener(UpdateInfoListener listener) {
        this.updateInfoListener = listener;
    }

    private class AccessServer extends AsyncTask<Void, Void, UpgradeAPKInfo> {
        @Override
        protected UpgradeAPKInfo doInBackground(Void... params) {
            HeadInfo headInfo = HeadInfoCollector.getHeadInfo(context);
            Gson gson = new Gson();
            String headInfoStr = gson.toJson(headInfo);
            Call<UpgradeAPKInfo> call;
            UpgradeAPKInfo result;
            try {
                Log.e(TAG, "doInBackground: segit nd request for update: " + headInfoStr);
                call = updateServer.getUpdateInfoByPackageName(headInfoStr);
                Response<UpgradeAPKInfo> response = call.execute();
                // Retrofit returns a null body for non-2xx replies, and onPostExecute turns that
                // into an empty info.
                result = response.body();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "doInBackground: request update failed: " + e.getMessage());
                // A network failure becomes an empty info here rather than reaching the listener
                // as an error.
                result = creatEmptyAPKInfo();
            }
            return result;
        }

        @Override
        protected void onPostExecute(UpgradeAPKInfo upgradeAPKInfo) {
            Log.e(TAG, "onPostExecute: result: " + upgradeAPKInfo);
            UpgradeAPKInfo result = upgradeAPKInfo;
            if (upgradeAPKInfo == null) {
                result = creatEmptyAPKInfo();
            }
            // The listener is read when the result is posted, so one set through
            // setUpdateInfoListener after checkUpdate still gets this result.
            if (updateInfoListener != null) {
                updateInfoListener.onGetAPKInfo(result);
            }
        }
    }

    /**
     * All strings are blank and the version code is 0; returned in place of missing data so the
     * listener never gets null.
     */
    public UpgradeAPKInfo creatEmptyAPKInfo() {
        UpgradeAPKInfo upgradeInfo = new UpgradeAPKInfo();
        upgradeInfo.setDownloadURL("");
        upgradeInfo.setPacakageName("");
        upgradeInfo.setUpgradeContent("");
        upgradeInfo.setVersionCode(0);
        upgradeInfo.setVersionName("");

        return upgradeInfo;
    }
}
