/*
 * Stand-in for the Samsung Pass SDK's SpassInvalidStateException (com.samsung.android.sdk.pass, a device SDK
 * that no registry serves). Type 1 means the operation was denied.
 */
package com.samsung.android.sdk.pass;

public class SpassInvalidStateException extends IllegalStateException {

    private final int mType;

    public SpassInvalidStateException(String message, int type) {
        super(message);
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
