/*
 * Supplies the add animation for a RecyclerView item animator: an added view starts shifted to the
 * right and slides back to translation 0.
 */
package com.alsatec.tools_privacyspacy.animation.recyclerview;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

/**
 * Added items slide in from the right while they fade in.
 */
public class SlideAlphaInRightAnimator extends BaseItemAnimator {
    public SlideAlphaInRightAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override
    void setAddStart(View view) {
        // The offset is a quarter of the view's width, so a view 400 px wide starts 100 px to the
        // right.
        view.setTranslationX(view.getWidth() / 4f);
    }

    @Override
    void setAddEnd(ViewPropertyAnimator animator) {
        animator.translationX(0f);
    }

    @Override
    void resetView(View view) {
        view.setTranslationX(0f);
    }
}
