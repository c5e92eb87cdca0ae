/*
 * Grid adapter for the share chooser: one cell per ResolveInfo shows its icon and label. A tap
 * logs the chosen package, hands the ResolveInfo to the callback and dismisses the owning dialog.
 */
package com.alsatec.galleryvault.setting.shareapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.util.AppStatistics;

import java.util.List;

/**
 * 分享app列表的适配器.
 */

public class ShareAdapter extends BaseAdapter {

    private Context context;
    /**
     * These hold the views of whichever cell was bound last; each getView call overwrites them.
     */
    private TextView appInfoView;
    private ImageView appIcon;
    private List<ResolveInfo> appInfoList;//分享app列表的信息
    private PackageInfoCallback packageInfoCallback;
    private ShareSelectDialog  selectDialog;

    /**
     * appList must not be null, since getCount calls size on it.
     */
    public ShareAdapter(Context context, List<ResolveInfo> appList, PackageInfoCallback packageInfoCallback,ShareSelectDialog selectDialog) {
        this.context = context;
        this.appInfoList = appList;
        this.packageInfoCallback = packageInfoCallback;
        this.selectDialog=selectDialog;
    }

    @Override
    public int getCount() {
        return appInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return appInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A new cell is inflated on every call; the recycled view argument is not reused.
        View itemView = LayoutInflater.from(context).inflate(R.layout.share_app_list_item, viewGroup, false);
        appInfoView = (TextView) itemView.findViewById(R.id.share_app_name);
        PackageManager manager = context.getPackageManager();
        Drawable drawable = appInfoList.get(position).loadIcon(manager);
        appIcon = (ImageView) itemView.findViewById(R.id.share_app_icon);
        appIcon.setImageDrawable(drawable);
        appInfoView.setText(appInfoList.get(position).loadLabel(manager).toString());

        //给每个分享的app设置点击回调
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The statistics event records the chosen package before the callback runs.
                AppStatistics.countEvent(context, "flank_share", "share_channel", appInfoList.get(position).activityInfo.packageName);

                packageInfoCallback.getSelectedResolveInfo(appInfoList.get(position));
                // The dialog is dismissed after the callback, so the selection is delivered first.
                selectDialog.dismiss();
            }
        });

        return itemView;
    }
}
