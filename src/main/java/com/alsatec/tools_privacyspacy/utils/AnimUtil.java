/*
 * Applies activity transition animations: a slide pair for each of the two directions, or no
 * animation at all by passing zero resource ids.
 */
package com.alsatec.tools_privacyspacy.utils;

import android.app.Activity;
import android.content.Context;

import com.alsatec.tools_privacyspacy.R;

public class AnimUtil {

    public static void leftInRightOut(Context context) {
        // A context that is not an Activity has no transition to override, so the call is silently
        // skipped.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }
    }

    public static void leftOutRightIn(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
    }

    public static void finishActivity(Activity activity) {
        // Only disables the animation. The caller must still start or finish the activity, and the
        // override applies to the transition that call triggers.
        activity.overridePendingTransition(0, 0);
    }

    public static void startActivity(Activity activity) {
        activity.overridePendingTransition(0, 0);
    }
}
