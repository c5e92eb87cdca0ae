/*
 * A RelativeLayout that paints three white rings behind its children while a looping 0-to-1
 * animator runs. The animator's update listener stores the progress and invalidates. onDraw then
 * spaces the rings a third of a cycle apart from that progress. Stopping drops the animator, and
 * onDraw draws no rings without one.
 */
package com.alsatec.galleryvault.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * Draws rings that grow from the centre and fade behind its children (the fingerprint sign) while
 * the animation runs.
 */
public class RippleLayout extends RelativeLayout {

    private static final int RING_COUNT = 3;
    private static final long DURATION = 2400;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mProgress;

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this call no ring would be painted.
        setWillNotDraw(false);
        mPaint.setColor(Color.WHITE);
    }

    public void startRippleAnimation() {
        // A start while already running is ignored, so animators never stack.
        if (isRippleAnimationRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopRippleAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Clearing the field is what makes onDraw stop painting rings; the invalidate below
            // erases the last frame.
            mAnimator = null;
        }
        invalidate();
    }

    public boolean isRippleAnimationRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public void destroy() {
        stopRippleAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator == null) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RING_COUNT; i++) {
            // Each ring is shifted by i/3 and wraps at 1. At progress 0.5 the rings sit at 0.5,
            // 0.833 and 0.167.
            float p = (mProgress + (float) i / RING_COUNT) % 1f;
            // Alpha falls from 96 to 0 as a ring grows; p = 0.5 gives 48.
            mPaint.setAlpha((int) (96 * (1f - p)));
            // Radius runs from 40% to 100% of half the shorter side. In a 300 × 200 view, p = 0.5
            // gives 100 × 0.7 = 70 px.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * (0.4f + 0.6f * p), mPaint);
        }
    }
}
