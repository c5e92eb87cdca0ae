package com.alsatec.galleryvault.setting.shareapp;

import android.content.pm.ResolveInfo;

/**
 * 选择分享应用软件回调接口.
 */

public interface PackageInfoCallback {

    /**
     * 点击分享软件后获得相关数据.
     */
    public void getSelectedResolveInfo( ResolveInfo mSelectedPackage);

    /**
     * 取消对话框.
     */
    public void cancelSelectedDialog();

}
