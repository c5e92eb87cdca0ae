/*
 * Draws a square checkbox on a canvas and animates between checked and unchecked states.
 * setChecked stores the new state and notifies the listener when the state differs. It then either
 * redraws at once or starts $playAni, whose two chained ValueAnimators write bgProgress and
 * doneProgress and invalidate on every frame. onDraw picks drawAnim while isPlayingAnim is set,
 * and the static checked or unchecked drawing otherwise. onSizeChanged must run before drawing
 * gives useful geometry, because width, height, padding and the check mark points are all derived
 * there from the view size.
 */
package com.alsatec.tools_privacyspacy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alsatec.tools_privacyspacy.R;

/**
 * Material CheckBox.
 *
 */

public class MaterialCheckBox extends View {


    /** line border size */
    private int borderSize;
    /**
     * Used both as the corner radius of every rounded square and as the stroke width of the check
     * mark; init gives it the same value as borderSize.
     */
    private int baseSize;

    /** the checked state color of bg */
    private int checkedColor = Color.BLUE;
    /** the unchecked state color of bg */
    private int uncheckedColor = Color.GRAY;

    /** the color of the line */
    private int doneShapeColor = Color.WHITE;

    /** 已经勾上的animation 变化比例 */
    private float doneProgress;
    /** bg的animation变化比例 */
    float bgProgress;

    /**
     * Four x,y pairs, each a fraction of width: indices 0-1 start the first check stroke and 2-3
     * end it, while 4-5 start the second stroke and 6-7 end it, as read by $drawDoneShap.
     */
    private float[] donePoints = new float[8];
    /**
     * Fill paint for the checked square; drawing code sets its color to checkedColor before every
     * fill.
     */
    private Paint paintFullBg;
    /**
     * Outline paint for the unchecked square, stroked at borderSize.
     */
    private Paint paintStrokeBg;
    /**
     * Paint for the check mark lines; its color is set only in init and setDoneShapeColor.
     */
    private Paint paintDoneShape;
    /** the padding of mater checkbox */
    private float padding;

    private int width, height;

    /**
     * Total time in milliseconds; $playAni gives the fill phase a quarter (50) and the check phase
     * half (100), using integer division.
     */
    private int DURATION = 200;

    private boolean checked = false;
    /**
     * Set from the start of $playAni until the last animator of the chain ends; while it is set,
     * onDraw uses drawAnim and further $playAni calls return at once.
     */
    private boolean isPlayingAnim;

    /**
     * Stays null until setOnCheckedChangedListener is called; setChecked skips the callback in
     * that case.
     */
    private OnCheckedChangeListener listener;

    /**
     * the interface of state change.
     */
    public interface OnCheckedChangeListener {
        /**
         * checkbox state change.
        * @param  buttonView checkbox view
        * @param  isChecked check state
         *
         */
        void onCheckedChanged(View buttonView, boolean isChecked);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public MaterialCheckBox(Context context) {
        this(context, null);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styled attributes, falling back to the field defaults, then builds the three
     * paints; the TypedArray is recycled first because only the copied values are needed
     * afterwards.
     */
    private void init(Context context, AttributeSet attributeSet) {
        final TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.MaterialCheckBox);
        // The 1.5 dp value only serves as the default for the borderSize attribute; the next line
        // overwrites baseSize with the resolved attribute so both sizes match.
        baseSize = dp2px(1.5f);
        borderSize = baseSize = (int) array.getDimension(R.styleable.MaterialCheckBox_borderSize, baseSize);
        checkedColor = array.getColor(R.styleable.MaterialCheckBox_checkedColor, checkedColor);
        uncheckedColor = array.getColor(R.styleable.MaterialCheckBox_unCheckedColor, uncheckedColor);
        doneShapeColor = array.getColor(R.styleable.MaterialCheckBox_doneColor, doneShapeColor);
        array.recycle();

        paintFullBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintFullBg.setStrokeWidth(borderSize);
        paintFullBg.setColor(checkedColor);

        paintStrokeBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintStrokeBg.setStyle(Paint.Style.STROKE);
        paintStrokeBg.setStrokeWidth(borderSize);
        paintStrokeBg.setColor(uncheckedColor);

        paintDoneShape = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintDoneShape.setStrokeWidth(baseSize);
        paintDoneShape.setColor(doneShapeColor);

        checked = false;
    }

    /**
     * Package-private hook that makes a click toggle the state with animation; until it is called,
     * the view does not toggle on click by itself.
     */
    void enableClick() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!isChecked(), true);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The drawing is kept square by using the larger side for both dimensions; for example,
        // w=100 and h=80 give width = height = 100.
        width = Math.max(w, h);
        height = width;

        // ajust point X.
        donePoints[0] = 0.26719576F * width;
        donePoints[1] = 0.5F * width;
        donePoints[2] = 0.43121693F * width;
        donePoints[3] = 0.66402113F * width;
        donePoints[4] = 0.39417988F * width;
        donePoints[5] = 0.66137564F * width;
        donePoints[6] = 0.73544973F * width;
        donePoints[7] = 0.3227513F * width;
        // This is the inset of the square from each edge; with width 100 it is about 15.08, so the
        // square spans roughly 15.08 to 84.92 on both axes.
        padding = 0.15079366F * width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // During animation, drawAnim draws both phases from the progress fields, whatever the
        // state.
        if (isPlayingAnim) {
            drawAnim(canvas);
        } else {
            if (checked) $drawChecked(canvas);
            else $drawUnChecked(canvas);
        }
    }

    // 绘制选中状态
    private void $drawChecked(Canvas canvas) {
        // The static checked look is a filled rounded square plus the full check mark; progress 1
        // takes the second branch of $drawDoneShap with both strokes complete.
        paintFullBg.setColor(checkedColor);
        RectF rect = new RectF(padding, padding, width - padding, height - padding);
        canvas.drawRoundRect(rect, baseSize, baseSize, paintFullBg);
        $drawDoneShap(canvas, 1);
    }

    // 绘制未选中状态
    private void $drawUnChecked(Canvas canvas) {
        // Only the outline is drawn; no check mark appears in the unchecked state.
        paintStrokeBg.setColor(uncheckedColor);
        RectF rect = new RectF(padding, padding, width - padding, height - padding);
        canvas.drawRoundRect(rect, baseSize, baseSize, paintStrokeBg);
    }

    /**
     * 绘制动画
     * 分为两个阶段：
     * 1. 绘制快速缩放的实心背景
     * 2. 绘制勾号
     *
     * @param  canvas
     */
    private void drawAnim(Canvas canvas) {
        // While animating toward checked, the unchecked outline stays underneath so the fill grows
        // inside it.
        if (checked) {
            RectF rect = new RectF(padding, padding, width - padding, height - padding);
            canvas.drawRoundRect(rect, baseSize, baseSize, paintStrokeBg);
        }

        // The offsets pull the fill toward the centre as bgProgress falls. With width 100, padding
        // 15 and bgProgress 0.5, the offsets are (100-15)/2*0.5 = 21.25, giving a fill from 36.25
        // to 63.75. bgProgress 1 gives zero offsets and the full padded square.
        float yOffset = (height - padding)/2f * (1 - bgProgress);
        float xOffset = (width - padding)/2f * (1 - bgProgress);
        RectF rectFull = new RectF(padding + xOffset, padding + yOffset,
                width - padding - xOffset, height - padding - yOffset);
        paintFullBg.setColor(checkedColor);
        canvas.drawRoundRect(rectFull, baseSize, baseSize, paintFullBg);
        $drawDoneShap(canvas, doneProgress);
        Log.d("wxy", "done " + doneProgress + " , " + bgProgress);
    }

    private void $drawDoneShap(Canvas canvas, float doneProgress) {
        // Below one third, only the first stroke grows, interpolated from its start by
        // doneProgress itself. From one third up to 1, the first stroke is drawn whole and the
        // second grows; for example, 0.5 ends it halfway between points 4-5 and 6-7. Values above
        // 1 draw nothing.
        if (doneProgress >= 0 && doneProgress < 0.33333334f){
            float sX = donePoints[0] + (donePoints[2] - donePoints[0]) * (doneProgress);
            float sY = donePoints[1] + (donePoints[3] - donePoints[1]) * (doneProgress);
            canvas.drawLine(donePoints[0], donePoints[1], sX, sY, paintDoneShape);
        } else if (doneProgress <= 1) {
            float eX = donePoints[4] + (donePoints[6] - donePoints[4]) * (doneProgress);
            float eY = donePoints[5] + (donePoints[7] - donePoints[5]) * (doneProgress);
            canvas.drawLine(donePoints[0], donePoints[1], donePoints[2], donePoints[3], paintDoneShape);
            canvas.drawLine(donePoints[4], donePoints[5], eX, eY, paintDoneShape);
        }
    }

    /**
     * set background color in unchecked state.
     *
     * @param  color unchecked background color.
     */
    public void setUncheckedColor(int color) {
        // The draw methods copy uncheckedColor into paintStrokeBg on every pass, so requesting a
        // redraw is enough.
        uncheckedColor = color;
        invalidate();
    }

    /**
     * set line color.
     * @param   color line color
     **/
    public void setDoneShapeColor(int color) {
        // Unlike the background colours, the check paint is not reset during drawing, so the paint
        // itself is updated here.
        doneShapeColor = color;
        paintDoneShape.setColor(doneShapeColor);
        invalidate();
    }

    /**
     * set background color in check state.
     *
     * @param color checked background color
     **/
    public void setCheckedColor(int color) {
        checkedColor = color;
        invalidate();
    }

    /**
     * set the width of bg line
     *
     * @param  baseWidth background border width.
     */
    public void setBorderSize(int baseWidth) {
        // Changes only baseSize, which the draw code reads as corner radius; the stroke widths set
        // in init are left as they were.
        this.baseSize = baseWidth;
    }

    /**
     * get the check state
     *
     * @return the  state  ture is on , false is off.
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * set check state.
     *
     * @param  checked checkbox select state.
     */
    public void setChecked(boolean checked, boolean doAnim) {
        // The listener fires before any redraw or animation starts, and only when the state
        // actually changes; the animation path still runs when the same value is set again.
        boolean changed = this.checked != checked;
        this.checked = checked;
        if (changed && listener != null) {
            listener.onCheckedChanged(this, checked);
        }
        if (!doAnim) {
            invalidate();
        } else {
            // Checked animates progress from 0 to 1, and unchecked from 1 to 0.
            if (checked) {
                paintFullBg.setColor(checkedColor);
                $playAni(0, 1);
            } else {
                paintFullBg.setColor(uncheckedColor);
                $playAni(1, 0);
            }
        }
    }

    /**
     * play ani.
     *
     * @param from process begin progress.
     * @param to process end progress.
     */
    private void $playAni(final float from, final float to) {
        Log.d("wxy", "playAnim " + isPlayingAnim);
        // A call during a running animation returns here; the running chain keeps its own from and
        // to, but its listeners read the live checked field.
        if (isPlayingAnim) return;
        isPlayingAnim = true;
        // Two phases are chained by end listeners. Checked runs bgAnim (fill grows, doneProgress
        // held at 0) and then doneAnim (check drawn, bgProgress held at 1). Unchecked runs
        // doneAnim first (check removed, bgProgress held at 1) and then bgAnim (fill shrinks,
        // doneProgress held at 0). The last phase clears isPlayingAnim.
        final ValueAnimator bgAnim = ValueAnimator.ofFloat(from, to);
        bgAnim.setDuration(DURATION / 4);
        final ValueAnimator doneAnim = ValueAnimator.ofFloat(from, to);
        doneAnim.setDuration(DURATION / 2);

        doneAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                doneProgress = (float) animation.getAnimatedValue();
                // Holds the fill fully grown during the check phase: to is 1 when checked, and
                // from is 1 when unchecked.
                bgProgress = checked ? to : from;
                invalidate();
            }
        });
        doneAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The end of the check phase finishes a checked animation, but starts the fill
                // phase of an unchecked one.
                if (checked) isPlayingAnim = false;
                if (!checked) bgAnim.start();
                invalidate();
            }
        });
        bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bgProgress = (float) animation.getAnimatedValue();
                // Keeps the check mark hidden during the fill phase: from is 0 when checked, and
                // to is 0 when unchecked.
                doneProgress = checked ? from : to;
                invalidate();
            }
        });
        bgAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The end of the fill phase starts the check phase when checked, and finishes the
                // chain when unchecked.
                if (checked) doneAnim.start();
                if (!checked) isPlayingAnim = false;
                invalidate();
            }
        });

        // Checked begins with the fill and unchecked with the check mark, so each direction
        // reverses the other.
        if (checked) bgAnim.start();
        else doneAnim.start();
    }

    /**
     * set listener of check change.
     *
     * @param listener change listener
     */
    public void setOnCheckedChangedListener(OnCheckedChangeListener listener){
        this.listener = listener;
    }

    /**
     * 颜色过渡方法.
     *
     * @param fraction fraction of progress.
     * @param startValue start color.
     * @param endValue end color.
     * @return the color of evaluate.
     */
    private int evaluate(float fraction, int startValue, int endValue) {
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        return (startA + (int) (fraction * (endA - startA))) << 24 |
                (startR + (int) (fraction * (endR - startR))) << 16 |
                (startG + (int) (fraction * (endG - startG))) << 8 |
                (startB + (int) (fraction * (endB - startB)));
    }

    /**
     * Converts dp to whole pixels as densityDpi/160 times the value, rounded half up; for example,
     * densityDpi 480 and 1.5 dp give 3 * 1.5 + 0.5 = 5.0, so 5 px.
     */
    public int dp2px(float value) {
        float density = getContext().getResources().getDisplayMetrics().densityDpi;
        return (int) (density / 160 * value + 0.5f);
    }
}
