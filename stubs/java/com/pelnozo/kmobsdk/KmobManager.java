/*
 * Stand-in for the Kmob ad SDK's KmobManager (com.pelnozo.kmobsdk, a closed ad SDK that no registry serves).
 * Ads are not rebuilt here: it takes the settings it is given and serves no ad.
 */
package com.pelnozo.kmobsdk;

import android.content.Context;

public class KmobManager {

    public static void setContext(Context context) {
    }

    public static void setChannel(String channel) {
    }

    public static void setAppId(String adPlaceId, String appId) {
    }

    /** A splash ad view that never loads an ad: no listener callback ever fires. */
    public static AdBaseView createRsplash(String adPlaceId, Context context, int width, int height) {
        return new AdBaseView(context);
    }
}
