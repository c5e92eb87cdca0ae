package com.alsatec.center.datacollector.upload;

import android.content.Context;
import android.util.Log;

import com.alsatec.center.CenterConfig;
import com.alsatec.center.datacollector.collector.CollectOperateExecutor;
import com.alsatec.center.datacollector.database.CollectionSource;
import com.alsatec.center.datacollector.pipelines.HeadInfoCollector;
import com.alsatec.galleryvault.collector.CollectPresenterImpl;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Uploads the stored data of one type to the data collector with the head info; the rows sent are
 * removed once the collector has accepted them.
 */
public class UploadOperateExecutor {
    private static final String TAG = "UploadOperateExecutor";

    interface CollectorAPI {
        @FormUrlEncoded
        @POST("/datacollector/upload/")
        Call<ResponseBody> upload(@Field("head_info") String headInfo, @Field("type") String type,
                                  @Field("data") String data);
    }

    private Context mContext;

    public UploadOperateExecutor(Context context) {
        mContext = context.getApplicationContext();
    }

    public void upLoadUserActionInfo() {
        upload("user_action");
    }

    public void upLoadBasicActionInfo() {
        upload("basic_action");
    }

    public void upLoadAppInfo() {
        upload(CollectOperateExecutor.TYPE_APP);
    }

    public void upLoadDeviceInfo() {
        upload(CollectOperateExecutor.TYPE_DEVICE);
    }

    private void upload(final String type) {
        final CollectionSource source = CenterConfig.getCollectionSource();
        List<String[]> rows = source.query(type);
        StringBuilder data = new StringBuilder("[");
        for (String[] row : rows) {
            data.append(data.length() > 1 ? "," : "").append(row[1]);
        }
        data.append(']');
        final long maxId = rows.isEmpty() ? -1 : Long.parseLong(rows.get(rows.size() - 1)[0]);
        CollectorAPI api = new Retrofit.Builder().baseUrl(CenterConfig.serverUrl(CollectPresenterImpl.baseUri))
                .build().create(CollectorAPI.class);
        String headInfo = new Gson().toJson(HeadInfoCollector.getHeadInfo(mContext));
        api.upload(headInfo, type, data.toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && maxId >= 0) {
                    source.delete(type, maxId);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "upload " + type + " failed: " + t);
            }
        });
    }
}
