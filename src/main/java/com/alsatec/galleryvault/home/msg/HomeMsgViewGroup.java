/*
 * A FrameLayout subclass with no behaviour of its own; its constructors pass their arguments to
 * FrameLayout, so code or XML layouts can create it.
 */
package com.alsatec.galleryvault.home.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HomeMsgViewGroup extends FrameLayout {
    public HomeMsgViewGroup(Context context) {
        super(context);
    }

    public HomeMsgViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeMsgViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
