/*
 * Contract for performing an update: update starts it in normal or auto mode and reports
 * completion through the listener; stop cancels it.
 */
package com.alsatec.center.update;

public interface UpdateAction {

    public static final int UPDATE_NONE = 0;
    public static final int UPDATE_NORMAL = 1;
    public static final int UPDATE_AUTO = 2;

    public interface UpdateActionListener {
        public void onActionFinished();
        public void installAPK(String path);
    }

    public void update(UpgradeAPKInfo info, int updateType, UpdateActionListener listener);

    public void stop();

}
