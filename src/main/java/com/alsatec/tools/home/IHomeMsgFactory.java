package com.alsatec.tools.home;

import android.content.Context;
import android.view.ViewGroup;

import com.alsatec.tools.home.msg.HomeMsg;
import com.alsatec.tools.home.msg.HomeMsgLayout;

/**
 * A source of home message cards: tells whether it has a message, builds it and its card view.
 */
public interface IHomeMsgFactory<T extends HomeMsg> {
    HomeMsgLayout createHomeMsgLayout(Context context, ViewGroup parent);

    T getHomeMsg();

    boolean hasHomeMsg(Context context);

    int getHomeMsgType();

    int getDefaultHomeMsgLevel();
}
