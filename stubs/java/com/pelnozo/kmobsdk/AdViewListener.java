/*
 * Stand-in for the Kmob ad SDK's AdViewListener (com.pelnozo.kmobsdk, a closed ad SDK that no registry serves).
 */
package com.pelnozo.kmobsdk;

public interface AdViewListener {
    void onAdReady(String s);

    void onAdFailed(String s);

    void onAdClick(String s);

    void onAdShow(String s);

    void onAdCancel(String s);

    void onAdClose(String s);

    void onAdDownloading(float v);
}
