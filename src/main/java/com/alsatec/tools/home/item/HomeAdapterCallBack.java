package com.alsatec.tools.home.item;

import android.content.Context;

import com.alsatec.tools.home.msg.HomeMsg;

/**
 * What a home row may ask of its adapter.
 */
public interface HomeAdapterCallBack {
    void requreUpdateAdapter();

    void requreUpdateItem(HomeItem homeItem, int pos);

    void requreRemoveItem(HomeItem homeItem, int pos);

    void ignoreHomeMsg(Context context, HomeMsg homeMsg);

    void openHomeMsg(Context context, HomeMsg homeMsg);
}
