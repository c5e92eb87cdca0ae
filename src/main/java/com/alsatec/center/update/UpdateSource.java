/*
 * Contract for fetching update info: checkUpdate starts a lookup whose result goes to the
 * registered listener.
 */
package com.alsatec.center.update;

public interface UpdateSource  {

    public interface UpdateInfoListener {
        public void onGetAPKInfo(UpgradeAPKInfo info);
    }

    public void checkUpdate();

    public void setUpdateInfoListener(UpdateInfoListener listener);
}
