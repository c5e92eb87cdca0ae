/*
 * Draws a half-transparent black rectangle over the layout's own background, dimming it while its
 * children draw on top. onDraw runs only when this ViewGroup draws itself, for example when it has
 * a background.
 */
package com.alsatec.galleryvault.applock.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MaskedRelativeLayout extends RelativeLayout{

    private Paint maskPaint;

    public MaskedRelativeLayout(Context context) {
        super(context);
        initMaskPaint();
    }

    public MaskedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMaskPaint();
    }

    public MaskedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMaskPaint();
    }

    public MaskedRelativeLayout(Context context, AttributeSet attrs, int defStyle, int defStyleAttr) {
        super(context, attrs, defStyle, defStyleAttr);
        initMaskPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // View.draw calls onDraw before dispatchDraw, so the mask covers the background but not
        // the child views.
        canvas.drawRect(0,0,canvas.getWidth(),canvas.getHeight(),maskPaint);
    }

    private void initMaskPaint(){
        maskPaint = new Paint();
        // The alpha byte 0x80 is 128 of 255, about 50% opacity over black.
        maskPaint.setColor(0x80000000);
        maskPaint.setStyle(Paint.Style.FILL);
    }
}
