/*
 * Tracks which adapter positions are selected in a multi-select mode and keeps a selection bar, a
 * toolbar and a bottom control in step with that set. Callers must call setAdapter, setToolbar and
 * setBottomControl before enterSelectionMode runs, because the methods use all three without null
 * checks. Each add or remove notifies the adapter for that position, so its bind code can ask
 * isSelected and isInSelectionMode; it also updates the count text and the select-all label.
 * Entering and leaving the mode play mirrored 300 ms animations, and removing the last selected
 * item leaves the mode by itself.
 */
package com.alsatec.galleryvault.media.Photo;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.interfaces.OnSelectChangeListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SelectionManager {
    /**
     * Adapter positions that are currently selected; a HashSet, so order is not kept and a
     * position appears at most once.
     */
    private Set<Integer> mSelectedPositions = new HashSet<>();
    private RecyclerView.Adapter mAdapter;
    private boolean inSelectionMode;
    private TextView mSelectAllTextView;
    private TextView mSelectCountTextView;
    private TextView mCancelTextView;
    private Toolbar mToolbar;
    private View mSelectionBar;
    private View mBottomControl;

    private OnSelectChangeListener mOnSelectChangeListener;

    /**
     * The selection bar must hold views with the select-all, count and cancel ids. It must also be
     * a ViewGroup, because the animations cast it to walk its children.
     */
    public SelectionManager(View selectionBar) {
        mSelectionBar = selectionBar;
        mSelectAllTextView = (TextView) mSelectionBar.findViewById(R.id.button_select_all);
        mSelectCountTextView = (TextView) mSelectionBar.findViewById(R.id.selection_count);
        mCancelTextView = (TextView) mSelectionBar.findViewById(R.id.button_cancel);
    }

    /**
     * One listener serves both the cancel and select-all buttons, so it has to tell them apart by
     * the clicked view.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mCancelTextView.setOnClickListener(listener);
        mSelectAllTextView.setOnClickListener(listener);
    }

    public void setOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
        this.mOnSelectChangeListener = onSelectChangeListener;
    }

    /**
     * Adding a position that is already in the set does nothing, so no extra notify or text update
     * happens; this is what lets selectAll call it for every index.
     */
    public void addToSelection(final int position) {
        if (!mSelectedPositions.contains(position)) {
            mSelectedPositions.add(position);
            updateSelectionCount();
            mAdapter.notifyItemChanged(position);
            // Once every item is selected the label flips to deselect-all; for example, with 5
            // items, adding the fifth makes the size 5 and the label changes.
            if (mSelectedPositions.size() == mAdapter.getItemCount()) {
                mSelectAllTextView.setText(mSelectionBar
                        .getResources().getString(R.string.toolbar_deselect_all));
            }
        }
    }

    /**
     * Unlike addToSelection, the count and the item are refreshed even when the position was not
     * selected.
     */
    public void deleteFromSelection(final int position) {
        if (mSelectedPositions.contains(position)) {
            mSelectedPositions.remove(position);
        }
        updateSelectionCount();
        if (mSelectedPositions.size() < mAdapter.getItemCount()) {
            mSelectAllTextView.setText(mSelectionBar
                    .getResources().getString(R.string.toolbar_select_all));
        }
        mAdapter.notifyItemChanged(position);
        // Removing the last selected item ends selection mode, which also restores the toolbar and
        // hides the bar.
        if (mSelectedPositions.size() == 0) {
            cancelSelectionMode();
        }

    }

    private void updateSelectionCount() {
        mSelectCountTextView.setText(mSelectionBar.getResources()
                .getString(R.string.toolbar_select_count, mSelectedPositions.size()));
    }

    public boolean isSelected(int position) {
        return mSelectedPositions.contains(position);
    }

    /**
     * Toggle for the select-all button: with 3 of 5 items selected it selects the rest, and with 5
     * of 5 it clears them all.
     */
    public void selectAllClicked() {
        if (mSelectedPositions.size() < mAdapter.getItemCount()) {
            selectAll();
        } else {
            deSelectAll();
        }
    }

    private void selectAll() {
        // Positions that are already selected are skipped inside addToSelection, so only new ones
        // trigger a notify.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            addToSelection(i);
        }
        mSelectAllTextView.setText(mSelectionBar
                .getResources().getString(R.string.toolbar_deselect_all));
    }

    /**
     * Clears the set but stays in selection mode; only deleteFromSelection and cancelSelectionMode
     * leave it.
     */
    public void deSelectAll() {
        Iterator<Integer> i = mSelectedPositions.iterator();
        while (i.hasNext()) {
            Integer position = i.next();
            // Removing through the iterator allows deleting while walking the set without a
            // ConcurrentModificationException.
            i.remove();
            mAdapter.notifyItemChanged(position);
        }
        mSelectAllTextView.setText(mSelectionBar
                .getResources().getString(R.string.toolbar_select_all));
        updateSelectionCount();
    }

    /**
     * The listener hears the change before the flag flips and before the first position is added.
     */
    public void enterSelectionMode(int position) {
        if (null != mOnSelectChangeListener) {
            mOnSelectChangeListener.onSelectChange(true);
        }
        inSelectionMode = true;
        // INVISIBLE keeps the toolbar's layout space, so the content below does not jump while the
        // bar is shown.
        mToolbar.setVisibility(View.INVISIBLE);
        addToSelection(position);
        playEnterAnimation();
    }

    private void playEnterAnimation() {
        mSelectionBar.setVisibility(View.VISIBLE);
        mBottomControl.setVisibility(View.VISIBLE);
        // Runs from 0 to 1 over 300 ms. With a bar height of 100 and a value of 0.5, the bar's
        // children sit at -50 with alpha 0.5, while the bottom control sits half its height below
        // its resting place.
        ValueAnimator enterAnimator = ValueAnimator.ofFloat(0f, 1f);
        enterAnimator.setDuration(300);
        enterAnimator.setInterpolator(new DecelerateInterpolator());
        enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                animateView(mSelectionBar, (value - 1) * mSelectionBar.getHeight(), value);
                mBottomControl.setAlpha(value);
                mBottomControl.setTranslationY((1 - value) * mBottomControl.getHeight());

            }
        });
        enterAnimator.start();
    }

    /**
     * Moves and fades the children rather than the view itself, so the bar's own bounds and
     * background stay in place.
     */
    private void animateView(View view, float translationY, float alpha) {
        int count = ((ViewGroup)view).getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = ((ViewGroup)view).getChildAt(i);
            childView.setTranslationY(translationY);
            childView.setAlpha(alpha);
        }
    }

    /**
     * The flag is cleared before deSelectAll so that, when the adapter rebinds the notified items,
     * their choose icons are hidden.
     */
    public void cancelSelectionMode() {
        if (null != mOnSelectChangeListener) {
            mOnSelectChangeListener.onSelectChange(false);
        }
        inSelectionMode = false;
        // When reached through deleteFromSelection, the set is already empty and this step is
        // skipped.
        if (mSelectedPositions.size() != 0) {
            deSelectAll();
        }
        mToolbar.setVisibility(View.VISIBLE);
        playCancelAnimation();
    }

    private void playCancelAnimation() {
        // Uses the same formulas as the enter animation, driven from 1 back to 0.
        ValueAnimator cancelAnimator = ValueAnimator.ofFloat(1f    , 0f);
        cancelAnimator.setDuration(300);
        cancelAnimator.setInterpolator(new DecelerateInterpolator());
        cancelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                animateView(mSelectionBar, (value - 1) * mSelectionBar.getHeight(), value);
                mBottomControl.setAlpha(value);
                mBottomControl.setTranslationY((1 - value) * mBottomControl.getHeight());
                // Hides both views only on the final frame, when the value has reached 0, so they
                // disappear after fading out.
                if (value == 0) {
                    mSelectionBar.setVisibility(View.GONE);
                    mBottomControl.setVisibility(View.GONE);
                }
            }
        });
        cancelAnimator.start();
    }

    /**
     * Returns the set the manager itself changes, not a copy, so later selection changes show
     * through it.
     */
    public Set<Integer> getSelectedItems() {
        return mSelectedPositions;
    }

    public boolean isInSelectionMode() {
        return inSelectionMode;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
    }

    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
    }

    public void setBottomControl(View bottomControl) {
        mBottomControl = bottomControl;
    }
}
