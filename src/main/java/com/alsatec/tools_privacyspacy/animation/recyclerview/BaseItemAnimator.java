package com.alsatec.tools_privacyspacy.animation.recyclerview;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * The default item animations, with added items also moving in from a start state that the
 * subclass sets; a finished or cancelled add leaves the view in its normal state.
 */
abstract class BaseItemAnimator extends DefaultItemAnimator {
    private final Interpolator mInterpolator;
    private final List<View> mPendingAdds = new ArrayList<>();

    BaseItemAnimator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    abstract void setAddStart(View view);

    abstract void setAddEnd(ViewPropertyAnimator animator);

    abstract void resetView(View view);

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean result = super.animateAdd(holder);
        setAddStart(holder.itemView);
        mPendingAdds.add(holder.itemView);
        return result;
    }

    @Override
    public void runPendingAnimations() {
        for (View view : mPendingAdds) {
            ViewPropertyAnimator animator = view.animate().setDuration(getAddDuration()).setInterpolator(mInterpolator);
            setAddEnd(animator);
        }
        mPendingAdds.clear();
        super.runPendingAnimations();
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder holder) {
        resetView(holder.itemView);
    }
}
