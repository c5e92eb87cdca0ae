/*
 * Gives every cell of a RecyclerView the same inset on all four sides, so two neighbouring cells
 * sit two insets apart.
 */
package com.alsatec.galleryvault.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * A thin even gap around the cells of a photo grid.
 */
public class ItemSeperator extends RecyclerView.ItemDecoration {

    /**
     * One dp in screen pixels, at least 1: at density 0.75 the cast gives 0, so max raises it to 1
     * px.
     */
    private final int mHalfSpace = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
            Resources.getSystem().getDisplayMetrics()));

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHalfSpace, mHalfSpace, mHalfSpace, mHalfSpace);
    }
}
