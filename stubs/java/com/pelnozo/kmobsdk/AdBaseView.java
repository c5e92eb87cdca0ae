/*
 * Stand-in for the Kmob ad SDK's AdBaseView (com.pelnozo.kmobsdk, a closed ad SDK that no registry serves).
 * An empty view that serves no ad: it reports nothing to its listener.
 */
package com.pelnozo.kmobsdk;

import android.content.Context;
import android.view.View;

public class AdBaseView extends View {

    public AdBaseView(Context context) {
        super(context);
    }

    public void addAdViewListener(AdViewListener listener) {
    }

    public void onDestroy() {
    }
}
