/*
 * Stand-in for the Samsung Pass SDK's SpassInvalidStateException (com.samsung.android.sdk.pass, a device SDK
 * that no registry serves).
 */
package com.samsung.android.sdk.pass;

public class SpassInvalidStateException extends IllegalStateException {

    public static final int STATUS_OPERATION_DENIED = 1;

    private final int mType;

    public SpassInvalidStateException(String message, int type) {
        super(message);
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
