/*
 * A home row whose item payload is a HomeMsg; binding stores the item and position through the
 * base class, then keeps the message for subclasses.
 */
package com.alsatec.tools.home.msg;

import android.content.Context;
import android.util.AttributeSet;

import com.alsatec.tools.home.item.HomeItem;
import com.alsatec.tools.home.item.HomeItemLayout;

/**
 * Base view of a home message card; binding takes the message from the item's data.
 */
public class HomeMsgLayout extends HomeItemLayout {
    protected HomeMsg homeMsg;

    public HomeMsgLayout(Context context) {
        super(context);
    }

    public HomeMsgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeMsgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindAdapterData(HomeItem item, int position) {
        super.bindAdapterData(item, position);
        // Unchecked cast: item data that is not a HomeMsg throws ClassCastException here, and null
        // data leaves homeMsg null.
        homeMsg = (HomeMsg) item.getViewData();
    }
}
