/*
 * Holds two key strings and turns the unlock mode reported by UnLockModeManager into a yes/no
 * answer on whether a fingerprint mode is active.
 */
package com.alsatec.galleryvault.util;

import android.content.Context;

import com.alsatec.galleryvault.applock.service.UnLockModeManager;

public class LockUtils {
    public static final String SET_PASSWORD = "set_password";
    public static final String LOCK_QUESTION = "lock_question";

    public static boolean checkIsFigerMode(Context context){
        int mUnlockMode = UnLockModeManager.getInstance().getUnLockMode(context);
        boolean isFinger = false;
        // unlock modes 3 to 7 count as fingerprint modes
        switch (mUnlockMode) {
            case 1:
            case 2:
                isFinger = false;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                isFinger = true;
                break;
            // Any other value, such as 0 or 8, also gives false, so unknown modes count as
            // non-fingerprint.
            default:
                isFinger = false;
        }
        return isFinger;
    }
}
