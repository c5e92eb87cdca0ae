/*
 * A vertical LinearLayout base for home rows. Binding stores the callback, item and position in
 * protected fields for subclasses to read, and updateLayoutUI does nothing here.
 */
package com.alsatec.tools.home.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base view of a home row: a vertical LinearLayout that keeps its adapter callback, item and
 * position.
 */
public class HomeItemLayout extends LinearLayout implements IHomeItemLayout {
    protected HomeAdapterCallBack homeAdapterCallBack;
    protected HomeItem homeItem;
    protected int position;

    public HomeItemLayout(Context context) {
        // The one- and two-argument constructors chain to the three-argument one, so vertical
        // orientation is set whichever constructor is used.
        this(context, null);
    }

    public HomeItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    public void bindAdapterCallBack(HomeAdapterCallBack callBack) {
        homeAdapterCallBack = callBack;
    }

    @Override
    public void bindAdapterData(HomeItem item, int position) {
        homeItem = item;
        this.position = position;
    }

    @Override
    public void updateLayoutUI() {
    }
}
