/*
 * Supplies the add animation for a RecyclerView item animator built on BaseItemAnimator. An added
 * view starts at scale 0 on both axes and animates to 1, and resetView puts both scales back to 1.
 */
package com.alsatec.tools_privacyspacy.animation.recyclerview;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

/**
 * Added items grow from nothing to their full size.
 */
public class ScaleInAnimator extends BaseItemAnimator {
    public ScaleInAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override
    void setAddStart(View view) {
        view.setScaleX(0f);
        view.setScaleY(0f);
    }

    @Override
    void setAddEnd(ViewPropertyAnimator animator) {
        animator.scaleX(1f).scaleY(1f);
    }

    @Override
    void resetView(View view) {
        view.setScaleX(1f);
        view.setScaleY(1f);
    }
}
