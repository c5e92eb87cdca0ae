/*
 * Dialog that counts the steps of a batch. setSize starts a batch, updateProgress advances one
 * step, and showProgress writes both the bar and the done/total text from mSize and mProgress.
 * dismiss either closes at once or, when the finish flag is set, shows a full bar, then closes and
 * finishes the owner screen after a short delay.
 */
package com.alsatec.tools_privacyspacy.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatec.tools_privacyspacy.R;

/**
 * Progress of a batch of file jobs: a message, a bar and "done/total", one step per
 * updateProgress(). When asked to, dismissing first fills the bar, then closes the screen.
 */
public class PrivacyProgressDialog extends Dialog {
    private static final long FINISH_ANIM_DELAY = 500;
    private final TextView mMessage;
    private final ProgressBar mProgressBar;
    private final TextView mCount;
    private int mSize;
    private int mProgress;
    private boolean mFinishActivityAfterAnim;

    public PrivacyProgressDialog(Context context, int size) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.privacy_progress_dialog);
        // The back key cannot close it; it closes only through dismiss().
        setCancelable(false);
        // Only an Activity context gives an owner, so with any other context no screen is finished
        // on dismiss.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        mMessage = (TextView) findViewById(R.id.privacy_progress_message);
        mProgressBar = (ProgressBar) findViewById(R.id.privacy_progress_bar);
        mCount = (TextView) findViewById(R.id.privacy_progress_count);
        setSize(size);
    }

    /**
     * Starts a new batch of this many steps.
     */
    public void setSize(int size) {
        mSize = size;
        mProgress = 0;
        mProgressBar.setMax(size);
        showProgress();
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void updateProgress() {
        // Capped at mSize: with size 3, a fourth call still shows 3/3.
        if (mProgress < mSize) {
            mProgress++;
        }
        showProgress();
    }

    public void setFinishActivityAfterAnim(boolean finish) {
        mFinishActivityAfterAnim = finish;
    }

    private void showProgress() {
        mProgressBar.setProgress(mProgress);
        mCount.setText(mProgress + "/" + mSize);
    }

    @Override
    public void dismiss() {
        if (!mFinishActivityAfterAnim) {
            super.dismiss();
            return;
        }
        // Cleared first, so another dismiss() during the delay closes at once instead of posting
        // again.
        mFinishActivityAfterAnim = false;
        mProgress = mSize;
        showProgress();
        // The delay of FINISH_ANIM_DELAY, 500 ms, lets the full bar be seen before the screen
        // finishes.
        mProgressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                PrivacyProgressDialog.super.dismiss();
                Activity activity = getOwnerActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }, FINISH_ANIM_DELAY);
    }
}
