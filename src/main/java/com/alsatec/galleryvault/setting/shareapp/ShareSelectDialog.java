/*
 * Bottom-anchored, full-width dialog that lists, in a grid, the activities able to handle the
 * given share intent, minus this app's own entry. Item taps go through ShareAdapter, which
 * notifies the callback and dismisses this dialog. The back key dismisses it and reports a cancel
 * instead.
 */
package com.alsatec.galleryvault.setting.shareapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

import com.alsatec.galleryvault.R;

import java.util.List;

/**
 * 分享app对话框.
 */

public class ShareSelectDialog extends AlertDialog {

    private Intent mShareIntent;
    private GridView  mAppGridViewList;
    private PackageInfoCallback packageInfoCallback;

    public ShareSelectDialog(Context context, Intent shareIntent, PackageInfoCallback packageInfoCallback) {
        super(context);
        mShareIntent = shareIntent;
        this.packageInfoCallback = packageInfoCallback;
    }

    private void initWindowAttributes() {
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // The window sits at the bottom edge and spans the screen width.
        wlp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wlp);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_app_dialog);
        setCancelable(true);
        initWindowAttributes();
        mAppGridViewList = (GridView) findViewById(R.id.share_apps_list);
        List<ResolveInfo> resInfos = getContext().getPackageManager().queryIntentActivities(
                mShareIntent, 0);


        if (resInfos != null) {
            resInfos = filterResolveInfo(resInfos);
        }
        // The adapter receives this dialog so that a tap can dismiss it.
        ShareAdapter appAdapter = new ShareAdapter(getContext(), resInfos, packageInfoCallback, this);
        mAppGridViewList.setAdapter(appAdapter);


    }

    /**
     * 从分享app列表中过滤掉本应用自身.
     */
    private List<ResolveInfo> filterResolveInfo(List<ResolveInfo> resInfos) {

        // Removes at most one entry, the first whose package equals this app's, and returns the
        // same list mutated. Example: [a, self, b] becomes [a, b]; breaking right after the remove
        // keeps the loop from reading past the shortened list.
        int length = resInfos.size();
        for (int i = 0; i < length; i++) {
            if (resInfos.get(i).activityInfo.packageName.equals(getContext().getPackageName())) {
                resInfos.remove(i);
                break;
            }
        }
        return resInfos;
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
        // Here the callback learns of a cancel only through the back key.
        packageInfoCallback.cancelSelectedDialog();
    }
}
