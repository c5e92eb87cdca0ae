/*
 * Builds the intents behind the vault's launcher shortcuts, asks the launcher to pin one, and
 * finds the content URI of the home launcher's favorites table. getShortCutIntent makes the intent
 * that addShortCut then pins. addShortCut uses the intent's action as the shortcut id, so each
 * action gives one shortcut.
 */
package com.alsatec.galleryvault.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.alsatec.galleryvault.media.PrivacySaveActivity;

/**
 * Launcher shortcuts: the photo and video shortcuts open PrivacySaveActivity, which captures
 * straight into the vault.
 */
public class ShortCutUtils {

    /**
     * The action names the shortcut; the "shortcut" extra tells PrivacySaveActivity what to
     * capture.
     */
    public static Intent getShortCutIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setClass(context, PrivacySaveActivity.class);
        // Any action ending in "VIDEO" asks for video; every other action, whatever its text, gets
        // photo.
        intent.putExtra("shortcut", action.endsWith("VIDEO") ? "shortcut_video" : "shortcut_photo");
        // NEW_TASK lets the activity start from outside an activity, such as the launcher;
        // CLEAR_TOP drops activities above an existing PrivacySaveActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static void addShortCut(Context context, String name, int iconResId, Intent intent) {
        // The shortcut id is the intent's action, so the intent must carry one, and pinning the
        // same action again names the same shortcut.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, intent.getAction())
                .setShortLabel(name)
                .setIcon(IconCompat.createWithResource(context, iconResId))
                .setIntent(intent)
                .build();
        // No callback is given, and the boolean telling whether the launcher supports pinning is
        // not used.
        ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }

    /**
     * The favorites table of the default launcher, found through its ".settings" provider.
     */
    public static Uri getUriFromLauncher(Context context) {
        // Fallback used when no home activity resolves or none of its providers ends in
        // ".settings".
        String authority = "com.android.launcher3.settings";
        ResolveInfo home = context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        if (home != null && home.activityInfo != null) {
            // Providers in the home activity's process and uid; if several end in ".settings", the
            // last one listed wins.
            for (ProviderInfo provider : context.getPackageManager().queryContentProviders(
                    home.activityInfo.processName, home.activityInfo.applicationInfo.uid, 0)) {
                if (provider.authority != null && provider.authority.endsWith(".settings")) {
                    authority = provider.authority;
                }
            }
        }
        return Uri.parse("content://" + authority + "/favorites?notify=true");
    }
}
