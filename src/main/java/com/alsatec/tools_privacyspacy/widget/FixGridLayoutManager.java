package com.alsatec.tools_privacyspacy.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A grid layout manager that survives the "Inconsistency detected" error RecyclerView raises
 * when its data changes under a running layout; the next layout pass shows the new data.
 */
public class FixGridLayoutManager extends GridLayoutManager {
    public FixGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("FixGridLayoutManager", "onLayoutChildren", e);
        }
    }
}
