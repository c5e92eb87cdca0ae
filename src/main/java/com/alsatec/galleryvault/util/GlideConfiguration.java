/*
 * Glide module built on the OkHttp integration module. At startup it sets decoding to prefer full
 * ARGB_8888 colour and, when external cache storage exists, puts Glide's disk cache there.
 */
package com.alsatec.galleryvault.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public class GlideConfiguration extends OkHttpGlideModule {

    /**
     * 250 * 1024 * 1024 = 262,144,000 bytes, which fits comfortably in an int.
     */
    private final int cacheSize = 250 * 1024 * 1024;
    private String cacheDir;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        File cacheDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, and then the
        // builder keeps Glide's default disk cache.
        if (cacheDir != null) {
            this.cacheDir = cacheDir.getPath();
            builder.setDiskCache(new DiskLruCacheFactory(this.cacheDir, cacheSize));
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Only delegates, so the parent module's OkHttp loader registration still happens.
        super.registerComponents(context, glide);
    }
}
