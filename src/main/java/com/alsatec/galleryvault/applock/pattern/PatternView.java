package com.alsatec.galleryvault.applock.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots. The finger joins dots; when it lifts, the listener is told. The pattern is
 * the ids (0..8, row by row) of the joined dots in order, joined by "&", and stays readable until
 * clearPattern is called.
 */
public class PatternView extends View {

    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    private OnPatternDetectedListener mListener;
    private boolean mTactileFeedback = true;
    private final List<Integer> mCells = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mTouchX = -1;
    private float mTouchY = -1;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        mListener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactileFeedback = enabled;
    }

    public void clearPattern() {
        mCells.clear();
        mTouchX = mTouchY = -1;
        invalidate();
    }

    public String getPatternString() {
        return TextUtils.join("&", mCells);
    }

    private float centerX(int cell) {
        return getWidth() * (cell % 3 * 2 + 1) / 6f;
    }

    private float centerY(int cell) {
        return getHeight() * (cell / 3 * 2 + 1) / 6f;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 9f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                // a new pattern starts with the dot under the finger, as a move does
            case MotionEvent.ACTION_MOVE:
                for (int cell = 0; cell < 9; cell++) {
                    if (!mCells.contains(cell)
                            && Math.hypot(x - centerX(cell), y - centerY(cell)) < radius()) {
                        mCells.add(cell);
                        if (mTactileFeedback) {
                            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        }
                    }
                }
                mTouchX = x;
                mTouchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                mTouchX = mTouchY = -1;
                invalidate();
                if (!mCells.isEmpty() && mListener != null) {
                    mListener.onPatternDetected();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        for (int cell = 0; cell < 9; cell++) {
            mPaint.setStyle(mCells.contains(cell) ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(centerX(cell), centerY(cell), mCells.contains(cell) ? r / 2 : r / 4, mPaint);
        }
        for (int i = 1; i < mCells.size(); i++) {
            canvas.drawLine(centerX(mCells.get(i - 1)), centerY(mCells.get(i - 1)),
                    centerX(mCells.get(i)), centerY(mCells.get(i)), mPaint);
        }
        if (!mCells.isEmpty() && mTouchX >= 0) {
            int last = mCells.get(mCells.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mPaint);
        }
    }
}
