package com.alsatec.galleryvault.media.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

import rx.Observable;

/**
 * The cover of a home media tile: its picture, colour and item count.
 */
public interface ICover {
    void initData(Context context);

    Observable initDataAsync(Context context);

    int getCoverColor();

    void reset();

    int getItemCount();

    Bitmap getCover();
}
