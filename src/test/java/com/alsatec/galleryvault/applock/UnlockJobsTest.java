/*
 * Robolectric tests run the lock screen as it is reached in use: from the launcher, by pattern,
 * PIN and fingerprint, by a sensor broadcast, when a vault screen returns to the front, for a
 * caller waiting on a result, with a disguise and wallpaper, and behind the storage permission.
 * Each test sets stored state with the LockTests helpers and builds UnlockActivity or another
 * screen. It then drives input or shadows and checks which activity or service was started next,
 * what the screen shows, and whether it finishes. Each getNextStartedActivity call removes the
 * intent it returns from the shadow's queue.
 */
package com.alsatec.galleryvault.applock;

import static com.alsatec.galleryvault.applock.LockTests.app;
import static com.alsatec.galleryvault.applock.LockTests.click;
import static com.alsatec.galleryvault.applock.LockTests.drawPattern;
import static com.alsatec.galleryvault.applock.LockTests.setGranted;
import static com.alsatec.galleryvault.applock.LockTests.idle;
import static com.alsatec.galleryvault.applock.LockTests.idleFor;
import static com.alsatec.galleryvault.applock.LockTests.lockIntent;
import static com.alsatec.galleryvault.applock.LockTests.setPassword;
import static com.alsatec.galleryvault.applock.LockTests.typePin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.pattern.PatternView;
import com.alsatec.galleryvault.applock.service.AppLockBootService;
import com.alsatec.galleryvault.applock.service.UnLockModeManager;
import com.alsatec.galleryvault.applock.ui.FingerFragment;
import com.alsatec.galleryvault.applock.ui.UnlockActivity;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.home.OpenActivity;
import com.alsatec.galleryvault.util.MagicUtil;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Opening and unlocking the vault: jobs L1, L4-L6 and L10-L13. */
@RunWith(RobolectricTestRunner.class)
public class UnlockJobsTest {

    /** A vault screen: every screen behind the lock extends BaseActivity. */
    public static class VaultScreen extends BaseActivity {
    }

    @Before
    public void setUp() {
        LockTests.reset();
    }

    @After
    public void tearDown() {
        LockTests.reset();
    }

    /**
     * Returns the Robolectric shadow behind the manager. Through it a test sets hardware and
     * enrollment and fires authentication results.
     */
    private static ShadowFingerprintManager fingerprint(FingerprintManager manager) {
        return Shadow.extract(manager);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Loads the class named by the next started activity so tests compare classes directly. The
     * intent is taken off the queue, and an empty queue ends in a NullPointerException.
     */
    private static Class<?> startedClass() throws ClassNotFoundException {
        return Class.forName(shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherEntryWithoutPasswordOpensHomeThroughTheAdScreen() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Whatever activity the launcher intent names is built and run, and it is expected to hand
        // straight over to UnlockActivity.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup();
        Intent unlock = shadowOf(app()).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());

        // storage not yet granted: it is asked for, and granting it opens home
        setGranted(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        UnlockActivity first = Robolectric.buildActivity(UnlockActivity.class, unlock).setup().get();
        // Request code 2 marks the storage request. The same code is fed back below with a granted
        // result, and that sends the user to HomeActivity.
        assertEquals(2, shadowOf(first).getLastRequestedPermission().requestCode);
        setGranted(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        first.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(HomeActivity.class, startedClass());

        // A second lock screen from the same intent, now with storage granted, finishes at once.
        // It records first_run as false and unlock mode 1, and starts OpenActivity instead of
        // home.
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class, unlock).setup().get();
        assertTrue(activity.isFinishing());
        assertFalse(app().getSharedPreferences("AppLockPrefs", 0).getBoolean("first_run", true));
        assertEquals(1, app().getSharedPreferences("AppLockPrefs", 0).getInt("unlock_mode", 0));
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(OpenActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(OpenActivity.class, open).setup();
        // OpenActivity starts HomeActivity only after a delay; 6000 ms of looper time covers it.
        idleFor(6000);
        assertEquals(HomeActivity.class, startedClass());
    }

    @Test
    public void patternUnlocksTheVaultAndAWrongOneIsRefused() throws Exception {
        // A pattern password is stored as dot indices joined by '&', with unlock mode 1.
        setPassword("0&1&2&5&8", 1);
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        idle();
        PatternView pattern = (PatternView) activity.findViewById(R.id.patternView);

        drawPattern(pattern, 0, 4, 8, 7);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_lock_hint2).getVisibility());
        assertEquals(app().getString(R.string.wrong_password), text(activity, R.id.txt_lock_hint2));
        // A wrong pattern vibrates with the pattern {0, 300}: no delay, then 300 ms.
        assertArrayEquals(new long[]{0, 300},
                shadowOf((Vibrator) app().getSystemService(Vibrator.class)).getPattern());
        assertFalse(activity.isFinishing());

        drawPattern(pattern, 0, 1, 2, 5, 8);
        assertEquals(HomeActivity.class, startedClass());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinUnlocksTheVaultAndWrongPinsOfferTheQuestion() throws Exception {
        setPassword("1234", 2);
        AppLockUtil.setHasQuestion(app(), true);
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        idle();
        View root = activity.findViewById(R.id.unlock_content);

        // Three wrong four-digit PINs. The screen checks a PIN as soon as four digits are in, with
        // no check button pressed.
        for (int i = 0; i < 3; i++) {
            typePin(root, "0000");
        }
        EditText digits = (EditText) activity.findViewById(R.id.digit_edit);
        // After the last wrong PIN the field is empty and its hint carries the error. With a
        // question on record, the forget button is shown.
        assertEquals("", digits.getText().toString());
        assertEquals(app().getString(R.string.applock_digit_error), digits.getHint().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_forget_password).getVisibility());
        // A wrong PIN vibrates once for 300 ms, set as a duration rather than the pattern the
        // pattern screen uses.
        assertEquals(300, shadowOf((Vibrator) app().getSystemService(Vibrator.class)).getMilliseconds());

        typePin(root, "1234");
        assertEquals(HomeActivity.class, startedClass());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintUnlocksTheVaultAndReportsFailures() throws Exception {
        FingerprintManager fingerprints = app().getSystemService(FingerprintManager.class);
        fingerprint(fingerprints).setIsHardwareDetected(true);
        fingerprint(fingerprints).setHasEnrolledFingerprints(true);
        AppLockUtil.setFingerLockState(app(), true);
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        idle();
        // Detected hardware, an enrolled finger and the finger lock setting make the screen store
        // unlock mode 6 on start.
        assertEquals(6, app().getSharedPreferences("AppLockPrefs", 0).getInt("unlock_mode", 0));
        assertEquals(app().getString(R.string.applock_fp_report_default), text(activity, R.id.reportResult));

        fingerprint(fingerprints).authenticationFails();
        // A failure shows the fail text within 500 ms. The default text is back after another 1000
        // ms, so the failure message is shown only for a limited time.
        idleFor(500);
        assertEquals(app().getString(R.string.applock_finger_fail), text(activity, R.id.reportResult));
        idleFor(1000);
        assertEquals(app().getString(R.string.applock_fp_report_default), text(activity, R.id.reportResult));
        FingerFragment finger = (FingerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("UnlockFrag");
        // updateAction is called directly with 10 and then 11. Each shows its own tip, and neither
        // finishes the screen.
        finger.updateAction(10);
        assertEquals(app().getString(R.string.applock_finger_timeout_tips), text(activity, R.id.reportResult));
        finger.updateAction(11);
        assertEquals(app().getString(R.string.applock_finger_deny_tips), text(activity, R.id.reportResult));
        assertFalse(activity.isFinishing());

        fingerprint(fingerprints).authenticationSucceeds();
        idleFor(500);
        assertEquals(HomeActivity.class, startedClass());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sensorUnlockBroadcastIsTakenOnlyFromHoldersOfTheAppsPermission() {
        UnLockModeManager.getInstance().setUnLockMode(app(), UnLockModeManager.UNLOCK_MODE_MAFP);
        // The one-element array lets the anonymous listener record the action it receives. The
        // starting value of -1 shows that no callback came.
        final int[] reported = {-1};
        UnLockModeManager.getInstance().startUnLockService(app(), new UnLockModeManager.UMMListener() {
            @Override
            public void updateAction(int action) {
                reported[0] = action;
            }
        });
        // The receiver for this action is registered under the app's lock permission, so only
        // senders holding that permission reach the listener. The broadcast below goes through the
        // app's own context.
        assertEquals(LockTests.APP_LOCK_PERMISSION, LockTests.receiverPermission("ma.fprint.match.APP_UNLOCK"));
        app().sendBroadcast(new Intent("ma.fprint.match.APP_UNLOCK"));
        idle();
        assertEquals(UnLockModeManager.CALLBACK_UNLOCK_SUCCESS, reported[0]);
        UnLockModeManager.getInstance().stopUnLockService(app());
    }

    @Test
    public void leavingTheVaultLocksItAgainAndUnlockingReturnsToTheScreen() {
        setPassword("1234", 2);
        ActivityController<VaultScreen> screen = Robolectric.buildActivity(VaultScreen.class).setup();
        idle();
        // Creating any BaseActivity screen starts the boot service by action, with the intent's
        // package set to this app.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals("com.alsatec.galleryvault.APP_LOCK_BOOT_SERVICE", service.getAction());
        assertEquals(app().getPackageName(), service.getPackage());

        // After the home-key broadcast, bringing the screen back through stop, restart and resume
        // opens the lock screen with enter mode 3 in a new task.
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        screen.pause().stop().restart().start().resume();
        Intent lock = shadowOf(app()).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(3, lock.getIntExtra("enter_mode", 0));
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class, lock).setup().get();
        idle();
        // needLockSelf is false while this lock screen is up.
        assertFalse(AppLockUtil.needLockSelf);
        typePin(unlock.findViewById(R.id.unlock_content), "1234");
        assertTrue(unlock.isFinishing());
        // A right PIN finishes the lock screen without starting anything else, which leaves the
        // vault screen in front. Pausing and resuming it right after asks for no new lock.
        assertNull(shadowOf(app()).getNextStartedActivity());
        screen.pause().resume();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void pluginCallerGetsTheUnlockResult() {
        // Enter mode 4 with no password stored finishes at once with RESULT_OK and unlock_result
        // 0.
        UnlockActivity noLock = Robolectric.buildActivity(UnlockActivity.class, lockIntent(4)).setup().get();
        assertTrue(noLock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(noLock).getResultCode());
        assertEquals(0, shadowOf(noLock).getResultIntent().getIntExtra("unlock_result", -1));

        setPassword("1234", 2);
        UnlockActivity child = Robolectric.buildActivity(UnlockActivity.class, lockIntent(5)).setup().get();
        idle();
        // Services started while the screen came up are cleared, so the next one read is the one
        // the unlock starts.
        shadowOf(app()).clearStartedServices();
        typePin(child.findViewById(R.id.unlock_content), "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        assertEquals(0, shadowOf(child).getResultIntent().getIntExtra("unlock_result", -1));
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(AppLockBootService.class.getName(), service.getComponent().getClassName());
        assertEquals("ACTION_START_UNLOCK_ACTIVITY", service.getAction());
        // After an unlock in mode 5, needLockSelf is set again.
        assertTrue(AppLockUtil.needLockSelf);
    }

    @Test
    public void lockScreenShowsTheDisguiseAndTheChosenWallpaper() throws Exception {
        setPassword("1234", 2);
        // Disguise 1 replaces the title with the first disguise name and sets an icon.
        MagicUtil.setMagicId(app(), 1);
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        idle();
        assertEquals(app().getString(R.string.setting_magic_app_name1), text(activity, R.id.lockTitle));
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.appIcon)).getDrawable());
        View root = activity.findViewById(R.id.unlock_layout);
        Drawable before = root.getBackground();
        assertNotNull(before);

        // commit writes the preference synchronously, so the wallpaper name is stored before the
        // theme broadcast is sent.
        app().getSharedPreferences("theme", 0).edit()
                .putString("theme_drawable_name", "wallpaper1").commit();
        app().sendBroadcast(new Intent("android.intent.action.LOCK_THEME_CHANGED"));
        idle();
        // The background is rebuilt from R.drawable.wallpaper1, as getCreatedFromResId reports.
        assertEquals(R.drawable.wallpaper1, shadowOf(root.getBackground()).getCreatedFromResId());

        click(activity, R.id.lockTheme);
        assertEquals("com.alsatec.galleryvault.theme.LockThemeActivity",
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storageGateDialogs() {
        setGranted(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        setPassword("1234", 2);
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial brings up an explanation dialog. Its positive button opens this app's details
        // in system settings, started for result with request code 1000.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.alert_storage_permission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(1000, settings.requestCode);

        // With external storage in the MEDIA_SHARED state, a fresh lock screen shows a different
        // message in a dialog that cannot be cancelled.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
        Robolectric.buildActivity(UnlockActivity.class).setup();
        AlertDialog shared = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.alert_storage_invalid),
                ((TextView) shared.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(shared).isCancelable());
    }
}
