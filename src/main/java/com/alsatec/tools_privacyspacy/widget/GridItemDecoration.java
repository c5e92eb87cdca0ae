package com.alsatec.tools_privacyspacy.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing around the cells of a grid: half the spacing on each side of every cell.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int mHalf;

    public GridItemDecoration(int spacing) {
        mHalf = spacing / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHalf, mHalf, mHalf, mHalf);
    }
}
