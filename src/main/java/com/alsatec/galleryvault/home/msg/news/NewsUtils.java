/*
 * Fetches a news card from a remote service with Retrofit, either blocking or as an RxJava stream,
 * and keeps the result in a private "news" SharedPreferences file with a hasNews flag, the time of
 * the last successful fetch and the last user action. Each network method builds a fresh Retrofit
 * with a 1 MB disk cache and a network interceptor, turns the device head info into JSON, escapes
 * it to ASCII and sends it as the head_info header. The preferences handle is a lazily opened
 * static shared by every method, and resetData drops it so the next call reopens it.
 */
package com.alsatec.galleryvault.home.msg.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alsatec.center.CenterConfig;
import com.alsatec.center.datacollector.entity.HeadInfo;
import com.alsatec.center.datacollector.pipelines.HeadInfoCollector;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 与新闻云服务交互获取新闻，并将新闻保存于本地
 *
 * 距上次获取新闻超过1个小时才需要重新请求。
 *
 */

public class NewsUtils {

    /**
     * Content type codes for a news item; each text-combined kind from 6 to 10 is the matching
     * plain kind from image (1) to live (5) plus 5, so NEWS_IMAGE 1 pairs with NEWS_TEXT_IMAGE 6.
     */
    public static final int NEWS_TEXT = 0;
    public static final int NEWS_IMAGE = 1;
    public static final int NEWS_LONG_IMAGE = 2;
    public static final int NEWS_GIF = 3;
    public static final int NEWS_VIDEO = 4;
    public static final int NEWS_LIVE = 5;
    public static final int NEWS_TEXT_IMAGE = 6;
    public static final int NEWS_TEXT_LONG_IMAGE = 7;
    public static final int NEWS_TEXT_GIF = 8;
    public static final int NEWS_TEXT_VIDEO = 9;
    public static final int NEWS_TEXT_LIVE = 10;

    private static final String TAG = "dev-NewsUtils";

    /**
     * Passed through CenterConfig.serverUrl before use, so the host actually requested depends on
     * that mapping.
     */
    private static String BASE_URL = "http://news.example:8080/";
    private static String TEST_URL = "http://test.example:8080/";

    /**
     * Null until ensureSharedPreferences first runs, and again after resetData.
     */
    private static SharedPreferences newsPreferences;

    /**
     * 采用retrofit与服务器同步
     *
     * @return NewsBean
     */
    public static NewsBean getNewsBean(final Context context) {
        // Blocking path: execute runs the request on the calling thread, so this cannot be called
        // on the Android main thread.
        Retrofit retrofit = buildRetrofit(context, BASE_URL);
        NewsMsgService newsMsgService = retrofit.create(NewsMsgService.class);
        HeadInfo headInfo = HeadInfoCollector.getHeadInfo(context);
        String head = new Gson().toJson(headInfo);
        head = encodeHeadInfo(head);
        Call<NewsBean> newsBeanCall = newsMsgService.getNewsMsg(head);
        try {
            Response<NewsBean> response = newsBeanCall.execute();
            // Retrofit gives a null body for non-2xx responses, in which case nothing is stored
            // and null is returned.
            NewsBean bean = response.body();
            Log.d("dev", "getNewsBean " + bean);
            if(bean!=null){
                setHasNews(context, true);
                saveNewsBean(context, bean);
                // Resets the last action to -1, the same default getLastCustomAction returns when
                // nothing is stored, so an action recorded for the previous card does not carry
                // over.
                setLastCustomAction(context,-1);
            }
            return bean;
        } catch (IOException e) {
            // Any failure ends in the null return below; unlike the asynchronous path, hasNews is
            // not changed here.
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;

    }


    /**
     * The request runs on the io scheduler and results arrive on the main thread, where the
     * preferences are written; the method returns before any result exists.
     */
    public static void observableNewsBean(final Context context) {

        Retrofit retrofit = buildRetrofit(context, BASE_URL);
        NewsMsgService newsMsgService = retrofit.create(NewsMsgService.class);
        HeadInfo headInfo = HeadInfoCollector.getHeadInfo(context);
        String head = new Gson().toJson(headInfo);
        head = encodeHeadInfo(head);
        Log.d(TAG, "head_info " + head);
        Observable<NewsBean> newsBeanCall = newsMsgService.getNewsMsgObservable(head);
        newsBeanCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NewsBean>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request leaves every stored value as it was.
                        unsubscribe();
                        Log.d(TAG, "observableNewsBean error "+e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(NewsBean newsBean) {
                        Log.d(TAG, "observableNewsBean " + newsBean);
                        if (newsBean != null) {
                            setHasNews(context, true);
                            saveNewsBean(context, newsBean);
                            setLastCustomAction(context,-1);
                        }else {
                            // Only the flag is cleared; the stored JSON and lastModify stay, since
                            // setHasNews writes the timestamp only for true.
                            setHasNews(context, false);
                        }
                    }
                });
    }


    /**
     * Fire-and-forget: enqueue sends the request on OkHttp's own thread and the outcome is only
     * logged. newsBean must be non-null because its contentId is read here.
     */
    public static void postNewsAction(final Context context, NewsBean newsBean, String action) {
        Retrofit retrofit = buildRetrofit(context, BASE_URL);
        NewsMsgService newsMsgService = retrofit.create(NewsMsgService.class);
        HeadInfo headInfo = HeadInfoCollector.getHeadInfo(context);
        String head = new Gson().toJson(headInfo);
        head = encodeHeadInfo(head);
        Call<ResponseBody> actionCall = newsMsgService.postCustomAction(head,newsBean.contentId,action);
        actionCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // onResponse also runs for error status codes; onFailure below is reached only
                // when no response arrives at all.
                Log.d(TAG,response.message());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG,"postNewsAction error "+t.getLocalizedMessage());
            }
        });

    }

    private static Retrofit buildRetrofit(Context context, String baseurl){
        // Cache lives under cacheDir/news and holds up to 1024*1024 = 1,048,576 bytes.
        String cachePath = new File(context.getCacheDir(), "news").getPath();
        int size = 1024*1024;
        NetCacheInterceptor netCacheInterceptor = new NetCacheInterceptor(context);
        return buildRetrofit(CenterConfig.serverUrl(baseurl), cachePath, size, netCacheInterceptor);
    }

    private static Retrofit buildRetrofit(String baseurl, String cachePath,
                                          int size, Interceptor interceptor) {
        File cacheDir = new File(cachePath);
        // Every call creates a new OkHttpClient and Cache over the same directory. As a network
        // interceptor, the interceptor sees only responses that come from the network, not cache
        // hits.
        Cache cache = new Cache(cacheDir,size);
        OkHttpClient httpClient = new OkHttpClient.Builder().
                cache(cache).addNetworkInterceptor(interceptor).build();

        return new Retrofit.Builder().baseUrl(baseurl).
                client(httpClient).
                addConverterFactory(GsonConverterFactory.create()).
                addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
    }

    public static boolean hasNews(Context context) {
        ensureSharedPreferences(context);
        return newsPreferences.getBoolean("hasNews", false);
    }


    public static void setHasNews(Context context, boolean hasNews) {
        ensureSharedPreferences(context);
        SharedPreferences.Editor editor = newsPreferences.edit();
        if(hasNews){
            // Only a true value stamps lastModify, which is what needPullNewsFromNet measures the
            // one-hour gap from.
            long cTime = System.currentTimeMillis();
            editor.putLong("lastModify", cTime);
        }
        editor.putBoolean("hasNews", hasNews);
        // commit writes synchronously, so a following read sees the new values.
        editor.commit();
    }

    public static boolean needPullNewsFromNet() {
        long cTime = System.currentTimeMillis();
        // Reads newsPreferences without ensureSharedPreferences, so a Context-taking method must
        // have opened it first. With lastModify stored at 10:00, a call at 10:59 gives 09:59 >=
        // 10:00, false; at 11:00 the two are equal, true. With nothing stored, lTime is 0 and the
        // result is true.
        long lTime = newsPreferences.getLong("lastModify", 0L);
        return (cTime - 60 * 60 * 1000L) >= lTime;
    }

    public static void saveNewsBean(Context context, NewsBean newsBean) {
        ensureSharedPreferences(context);
        SharedPreferences.Editor editor = newsPreferences.edit();
        editor.putString("news_bean_json", new Gson().toJson(newsBean));
        editor.commit();
    }

    public static NewsBean readNewsBean(Context context) {
        ensureSharedPreferences(context);
        String newsBeanJson = newsPreferences.getString("news_bean_json", "");
        NewsBean newsBean = new Gson().fromJson(newsBeanJson, NewsBean.class);
        // When the stored text parses to null, hasNews is cleared so it no longer claims stored
        // news.
        if (newsBean == null) {
            newsPreferences.edit().putBoolean("hasNews",false).commit();
        }
        return newsBean;
    }

    public static int getLastCustomAction(Context context){
        ensureSharedPreferences(context);
        // -1 is both the default and the value written after each successful fetch.
        return newsPreferences.getInt("lastAction",-1);
    }

    public static void setLastCustomAction(Context context, int action){
        ensureSharedPreferences(context);
        newsPreferences.edit().putInt("lastAction",action).commit();
    }

    /**
     * synchronized so concurrent first calls open a single handle; the application context keeps
     * the static field from holding an Activity.
     */
    private static synchronized void ensureSharedPreferences(Context context) {
        if (newsPreferences == null) {
            newsPreferences = context.getApplicationContext().
                    getSharedPreferences("news", Context.MODE_PRIVATE);
        }
    }

    public static void resetData() {
        newsPreferences = null;
    }

    private static String encodeHeadInfo(String headInfo) {
        StringBuffer stringBuffer = new StringBuffer();
        int length = headInfo.length();
        for(int i=0;i<length;i++){
            char c =headInfo.charAt(i);
            if(c>31&&c<127){
                stringBuffer.append(c);
            }else {
                stringBuffer.append(String.format("\\u%04x",(int)c));
            }
        }
        return stringBuffer.toString();
    }


    /**
     * Both GET methods hit the same path and differ only in return type. The leading slash
     * resolves each path from the host root and replaces any path in the base URL.
     */
    public static interface NewsMsgService {
        @GET("/GalleryVault/news/card")
        Call<NewsBean> getNewsMsg(@Header("head_info")String head_info
        );
        @GET("/GalleryVault/news/card")
        Observable<NewsBean> getNewsMsgObservable(@Header("head_info")String head_info
                );
        /**
         * Sends contentId and customAction as a form-encoded POST body.
         */
        @FormUrlEncoded
        @POST("/GalleryVault/news/action")
        Call<ResponseBody> postCustomAction(@Header("head_info")String head_info,
                                            @Field("contentId") String contentId,
                                            @Field("customAction") String customAction
        );

    }


}
