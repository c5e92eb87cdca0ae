/*
 * Sends user feedback to the server as a form POST, together with head info collected from the
 * context and serialized to JSON by Gson. postFeedback builds a Retrofit client against the
 * configured base URL and enqueues the request so it runs asynchronously. The optional
 * FeedbackCallback gets the outcome from Retrofit's callback. If collecting, building or enqueuing
 * throws, it gets a failure from the catch block on the calling thread.
 */
package com.alsatec.center.feedback;

import android.content.Context;
import android.util.Log;

import com.alsatec.center.CenterConfig;
import com.alsatec.center.datacollector.entity.HeadInfo;
import com.alsatec.center.datacollector.pipelines.HeadInfoCollector;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Feedback Manager
 */
public class FeedbackManager {

    private static final String TAG = "FeedbackManager";

    /**
     * Send the Feedback to server.
     *
     * @param context  context to collect user info
     * @param type     feedback type
     * @param content  feedback content
     * @param contact  feedback contact
     * @param listener callback for the result, may be null
     */
    public static void postFeedback(final Context context,
                                    String type,
                                    String content,
                                    String contact,
                                    final FeedbackCallback listener) {
        // Any exception from head-info collection, client building or enqueuing is caught, so the
        // caller gets onFeedbackFailed instead of an exception.
        try {
            HeadInfo headInfo = HeadInfoCollector.getHeadInfo(context);
            String headInfoStr = new Gson().toJson(headInfo);

            // A new Retrofit instance and service are built on every call; nothing is kept between
            // feedback posts.
            FineFeedbackAPI feedbackServer = buildRetrofit().create(FineFeedbackAPI.class);
            Call<ResponseBody> call = feedbackServer.postFeedbackCall(headInfoStr, type, content, contact);
            // enqueue returns at once; the listener is notified later on Retrofit's callback
            // executor, not inside postFeedback.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call call, Response response) {
                    Log.d(TAG, "onResponse: " + response);
                    // Only a 2xx status counts as success. A 500 reply, for example, arrives here
                    // rather than in onFailure and becomes a failure whose message is "HTTP 500".
                    if (response.isSuccessful()) {
                        if(listener != null){
                            listener.onFeedbackSuccess();
                        }
                    } else if (listener != null) {
                        listener.onFeedbackFailed(new Throwable("HTTP " + response.code()));
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    Log.d(TAG, "onFailure: " + t);
                    if(listener != null){
                        listener.onFeedbackFailed(t);
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e);
            if(listener != null){
                listener.onFeedbackFailed(new Throwable(e));
            }
        }
    }

    /**
     * Retrofit requires the base URL to end with "/", otherwise build throws and postFeedback
     * reports it through its catch block.
     */
    private static Retrofit buildRetrofit() {
        return new Retrofit.Builder().baseUrl(CenterConfig.getServerBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Receives the result of postFeedback: one of these two methods is called per post whenever a
     * listener was supplied.
     */
    public interface FeedbackCallback {
        void onFeedbackSuccess();

        void onFeedbackFailed(Throwable t);
    }

}
