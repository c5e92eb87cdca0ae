/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.sdk, a device SDK that no registry serves):
 * thrown when the device does not support the SDK.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
