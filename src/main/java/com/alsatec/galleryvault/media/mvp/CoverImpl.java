/*
 * Supplies cover data to an ICover consumer: initData decodes a bundled drawable, derives its
 * vibrant color and sets the count, and the getters return whatever initData or the setters last
 * stored.
 */
package com.alsatec.galleryvault.media.mvp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.graphics.Palette;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.interfaces.ICover;

import rx.Observable;

public class CoverImpl implements ICover {

    private int coverColor;
    private Bitmap coverBitmap;
    private int itemCount;

    @Override
    public void initData(Context context) {
        // The count is a fixed 10, independent of any stored media.
        itemCount = 10;
        coverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_menu_head);
        // Palette generation runs synchronously on the calling thread; Color.RED is the fallback
        // when no vibrant swatch is found.
        Palette palette = Palette.from(coverBitmap).maximumColorCount(8).generate();
        coverColor = palette.getVibrantColor(Color.RED);
    }

    @Override
    public Observable initDataAsync(Context context) {
        return null;
    }

    @Override
    public int getCoverColor() {
        return coverColor;
    }

    @Override
    public void reset() {
    }

    public void setCoverColor(int coverColor) {
        this.coverColor = coverColor;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }

    @Override
    public Bitmap getCover() {
        return coverBitmap;
    }


}
