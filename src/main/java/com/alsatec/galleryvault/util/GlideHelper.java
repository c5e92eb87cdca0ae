/*
 * Holds one lazily created shared instance that wraps a Glide RequestManager bound to the
 * application context.
 */
package com.alsatec.galleryvault.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class GlideHelper {
    private static GlideHelper mInstance;

    private RequestManager mGlideManager;

    public GlideHelper(Context mContext) {
        // Binding to the application context ties requests to the app's lifetime rather than to
        // one Activity.
        mGlideManager = Glide.with(mContext.getApplicationContext());
    }

    /**
     * The method is synchronized so that concurrent first calls build only one instance, and the
     * context passed to later calls is ignored.
     */
    public synchronized static GlideHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GlideHelper(context);
        }
        return mInstance;
    }

}
