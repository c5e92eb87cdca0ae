/*
 * Declares nested contracts: two presenter roles, for data upload and for update checking, and a
 * view role that installs or launches.
 */
package com.alsatec.galleryvault;

public interface VaultMVP {

    interface CollectPresenter {
        void uploadCollectData();

        void uploadUserActionInfo();
    }

    interface UpdatePresenter {
        void checkUpdate(final boolean isDeleted);
    }

    interface UpdateView {
        void downloadInstall();

        void goToLaunch();
    }
}
