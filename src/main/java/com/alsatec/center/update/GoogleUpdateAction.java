package com.alsatec.center.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alsatec.center.CenterConfig;

/**
 * Updates through the store: opens the store app on this package's page, or its web page when no
 * store app is there. The store installs the update.
 */
public class GoogleUpdateAction implements UpdateAction {
    private Context mContext;

    public GoogleUpdateAction(Context context) {
        mContext = context;
    }

    @Override
    public void update(UpgradeAPKInfo info, int updateType, final UpdateActionListener listener) {
        String pkg = mContext.getPackageName();
        try {
            open("market://details?id=" + pkg);
        } catch (ActivityNotFoundException e) {
            open(CenterConfig.getStorePageUrl(pkg));
        }
        // Posted, so the caller has set its state before it hears that the action is done.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onActionFinished();
                }
            }
        });
    }

    private void open(String uri) {
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void stop() {
    }
}
