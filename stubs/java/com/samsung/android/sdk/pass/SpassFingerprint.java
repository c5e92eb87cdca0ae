/*
 * Stand-in for the Samsung Pass SDK's SpassFingerprint (com.samsung.android.sdk.pass, a device SDK that no
 * registry serves). There is no Samsung sensor on this host, so identifying is always denied.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

import java.util.ArrayList;

public class SpassFingerprint {

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public SpassFingerprint(Context context) {
    }

    public void startIdentify(IdentifyListener listener) {
        throw new SpassInvalidStateException("No Samsung fingerprint sensor", 1);
    }

    public void cancelIdentify() {
        throw new IllegalStateException("No identify in progress");
    }

    public int getIdentifiedFingerprintIndex() {
        throw new IllegalStateException("No fingerprint identified");
    }

    public void setIntendedFingerprintIndex(ArrayList<Integer> indexes) {
    }
}
