package com.alsatec.galleryvault.setting.data;

import android.content.Context;

/**
 * Holder of the disguise ("magic") app list. The grid of MagicAppListAdapter is a fixed set of six
 * entries from resources, so there is nothing to load from elsewhere.
 */
public class MagicAppInfo {

    private static final MagicAppInfo INSTANCE = new MagicAppInfo();

    public static MagicAppInfo getInstance() {
        return INSTANCE;
    }

    public void startLoadData(Context context) {
    }
}
