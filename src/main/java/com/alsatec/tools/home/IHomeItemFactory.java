package com.alsatec.tools.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the view of one home list row type.
 */
public interface IHomeItemFactory {
    View createHomeItemLayout(Context context, ViewGroup parent);
}
