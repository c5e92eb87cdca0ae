package com.alsatec.center.datacollector.collector;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.alsatec.center.CenterConfig;
import com.alsatec.center.datacollector.pipelines.HeadInfoCollector;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects device info or the list of installed apps in the background, stores it in the
 * CollectionSource and tells the listener.
 */
public class CollectOperateExecutor {
    public static final String TYPE_DEVICE = "device";
    public static final String TYPE_APP = "app";

    private Context mContext;
    private CollectResultListener mListener;

    public CollectOperateExecutor(Context context, CollectResultListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public void getDeviceInfo() {
        collect(TYPE_DEVICE);
    }

    public void getAppInfo() {
        collect(TYPE_APP);
    }

    private void collect(final String type) {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                Object data = TYPE_DEVICE.equals(type) ? HeadInfoCollector.getHeadInfo(mContext) : installedApps();
                return CenterConfig.getCollectionSource().insert(type, new Gson().toJson(data));
            }

            @Override
            protected void onPostExecute(Long rowId) {
                if (TYPE_DEVICE.equals(type)) {
                    mListener.insertDeviceInfoResult(rowId);
                } else {
                    mListener.insertAppInfoResult(rowId);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private List<Map<String, Object>> installedApps() {
        List<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
        for (PackageInfo pi : mContext.getPackageManager().getInstalledPackages(0)) {
            Map<String, Object> app = new LinkedHashMap<String, Object>();
            app.put("packageName", pi.packageName);
            app.put("versionName", pi.versionName);
            app.put("versionCode", pi.versionCode);
            app.put("system", pi.applicationInfo != null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            apps.add(app);
        }
        return apps;
    }
}
