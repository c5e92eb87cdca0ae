package com.alsatec.galleryvault.ui;

import android.view.View;

/**
 * Select mode of a picker: the bottom OK / Cancel bar shows while it is on.
 */
public class BottomNavigation {

    private final View mBottomControl;
    private boolean mInSelectMode;

    public BottomNavigation(View bottomControl) {
        mBottomControl = bottomControl;
    }

    public void enterSelectMode() {
        mInSelectMode = true;
        mBottomControl.setVisibility(View.VISIBLE);
    }

    public void exitSelectMode() {
        mInSelectMode = false;
        mBottomControl.setVisibility(View.GONE);
    }

    public boolean isInSelectMode() {
        return mInSelectMode;
    }
}
