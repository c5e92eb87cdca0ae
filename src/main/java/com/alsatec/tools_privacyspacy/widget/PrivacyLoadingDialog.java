/*
 * A title-less dialog holding only a ProgressBar on a transparent window background, so just the
 * spinner shows.
 */
package com.alsatec.tools_privacyspacy.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while a screen loads.
 */
public class PrivacyLoadingDialog extends Dialog {
    public PrivacyLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside do not close it; the back key still can, since the dialog stays cancelable.
        setCanceledOnTouchOutside(false);
    }
}
