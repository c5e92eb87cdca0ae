/*
 * Installs a touch listener on a RecyclerView that shifts the whole list while a drag pulls past
 * an edge, then animates it back on release. The listener keeps the raw coordinate where such a
 * drag began. Each move divides the distance by 3 and translates the view, unless the list can
 * still scroll that way, which resets the start. Orientation 0 means vertical; any other value
 * means horizontal.
 */
package com.alsatec.tools_privacyspacy.animation.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Bounce overscroll for lists: dragged past its start or end, a list follows the finger with
 * resistance and springs back on release, in place of the edge glow.
 */
public class OverScrollDecoratorHelper {
    private static final int ORIENTATION_VERTICAL = 0;
    private static final float RESISTANCE = 3f;

    public static void setUpOverScroll(final RecyclerView recyclerView, final int orientation) {
        // Turns off the platform edge glow so only the translation shows.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            // NaN marks that no overscroll drag is in progress; the first move only records its
            // position.
            private float mStart = Float.NaN;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean vertical = orientation == ORIENTATION_VERTICAL;
                // Raw screen coordinates keep the view's own translation from feeding back into
                // the drag distance.
                float pos = vertical ? event.getRawY() : event.getRawX();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        if (Float.isNaN(mStart)) {
                            mStart = pos;
                            return false;
                        }
                        // A finger 90 px below the start gives offset 30. A positive offset is a
                        // pull down or right, so the check asks whether the list can still scroll
                        // back toward its start (-1).
                        float offset = (pos - mStart) / RESISTANCE;
                        boolean canScroll = vertical ? recyclerView.canScrollVertically(offset > 0 ? -1 : 1)
                                : recyclerView.canScrollHorizontally(offset > 0 ? -1 : 1);
                        // If the list can still scroll that way, or the offset is 0, the drag
                        // start is cleared and the list put back at 0, leaving the event to normal
                        // scrolling.
                        if (offset == 0 || canScroll) {
                            mStart = Float.NaN;
                            setOffset(recyclerView, vertical, 0);
                            return false;
                        }
                        setOffset(recyclerView, vertical, offset);
                        // Consuming the move keeps the RecyclerView from scrolling while it is
                        // translated.
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mStart = Float.NaN;
                        // Both axes go back to 0 over 200 ms, which covers either orientation. The
                        // false returned below still lets the list handle the release.
                        recyclerView.animate().translationX(0).translationY(0)
                                .setInterpolator(new DecelerateInterpolator()).setDuration(200).start();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private static void setOffset(View view, boolean vertical, float offset) {
        if (vertical) {
            view.setTranslationY(offset);
        } else {
            view.setTranslationX(offset);
        }
    }
}
