/*
 * Stand-in for the Samsung Pass SDK's Spass (com.samsung.android.sdk.pass, a device SDK that no registry serves).
 * This host has no Samsung fingerprint service: initialize reports the SDK as unsupported.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung Pass is not supported on this device");
    }

    public boolean isFeatureEnabled(int feature) {
        return false;
    }

    public String getVersionName() {
        return "";
    }
}
