package com.alsatec.tools.home.item;

/**
 * A home row view that its adapter binds to a callback and to its item.
 */
public interface IHomeItemLayout {
    void bindAdapterCallBack(HomeAdapterCallBack callBack);

    void bindAdapterData(HomeItem item, int position);

    void updateLayoutUI();
}
