package com.alsatec.galleryvault.home.msg.news;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetCacheInterceptor implements Interceptor {

    /**
     * Lengths in seconds, the unit Cache-Control max-age and max-stale expect: 3600, 86400 and 60.
     */
    private static final int HOUR_TIME = 60 * 60;
    private static final int DAY_TIME = 60 * 60 * 24;
    private static final int MINITU_TIME = 60;

    private Context context;

    public NetCacheInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        log("NetCacheInterceptor  ==================");
        Request request = chain.request();
        boolean netAvailable = true;
        if (!netAvailable) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
            log("no net work");
        }
        Response response = chain.proceed(request);
        if (netAvailable) {
            // CacheControl.toString() is empty when the request has no cache directives, as with a
            // plain GET, so such a request gets "public, max-age=3600".
            String cacheControl = request.cacheControl().toString();
            if (cacheControl == null || cacheControl.trim().length() == 0) {
                cacheControl = "public, max-age=" + HOUR_TIME;
            }
            return response.newBuilder()
                    .header("Cache-Control", cacheControl)
                    .removeHeader("Pragma")
                    .build();
        } else {
            return response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + DAY_TIME)
                    .removeHeader("Pragma")
                    .build();
        }
    }

    private void log(String message) {
        Log.d("wxy - NetCacheInterceptor", message);
    }
}
