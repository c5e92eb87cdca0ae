/*
 * Runs the app-lock service, the two lock screens, the boot receiver, the lock provider and the
 * intruder photo under Robolectric, then checks what the shadows record: started activities and
 * services, sent broadcasts, views added to the window manager and rows in the provider. Each test
 * starts from cleared lock and intruder-photo singletons. RxJava's IO scheduler and RxAndroid's
 * main-thread scheduler are both replaced by Schedulers.immediate, so work the code hands to them
 * runs on the calling thread before the call returns. The helpers below fake an installed app, a
 * foreground switch and a locked row, and read back the row's state.
 */
package com.alsatec.galleryvault.applock;

import static com.alsatec.galleryvault.applock.LockTests.app;
import static com.alsatec.galleryvault.applock.LockTests.idle;
import static com.alsatec.galleryvault.applock.LockTests.idleFor;
import static com.alsatec.galleryvault.applock.LockTests.setPassword;
import static com.alsatec.galleryvault.applock.LockTests.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.text.SpannedString;
import android.view.View;
import android.view.WindowManager;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.data.DatabaseHelp;
import com.alsatec.galleryvault.applock.data.LockedAppInfo;
import com.alsatec.galleryvault.applock.service.AppLockBootReceiver;
import com.alsatec.galleryvault.applock.service.AppLockBootService;
import com.alsatec.galleryvault.applock.ui.FingerHideActivity;
import com.alsatec.galleryvault.applock.ui.UnlockActivity;
import com.alsatec.galleryvault.peep.bean.PeepPhoto;
import com.alsatec.galleryvault.peep.data.PeepPhotoDBHelper;
import com.alsatec.galleryvault.peep.mvp.PeepPhotoModelImpl;
import com.alsatec.galleryvault.peep.utils.PeepSetting;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;
import com.alsatec.tools_privacyspacy.utils.FileCryptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;

import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** Locking other apps (A1-A4) and the intruder photo (P1). */
@RunWith(RobolectricTestRunner.class)
public class AppLockJobsTest {
    private static final String CHAT = "com.example.chat";
    private static final String SERVICE_ACTION = "com.alsatec.galleryvault.APP_LOCK_BOOT_SERVICE";

    @Before
    public void setUp() {
        LockTests.reset();
        // Nulling these static instances makes the next getInstance build a new model and database
        // helper instead of reusing one left by an earlier test.
        ReflectionHelpers.setStaticField(PeepPhotoModelImpl.class, "instance", null);
        ReflectionHelpers.setStaticField(PeepPhotoDBHelper.class, "mPeepPhotoDBHelperInstance", null);
        // The hook is consulted whenever Schedulers.io() is asked for, so subscribeOn(io) in the
        // code under test runs inline.
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
        // RxAndroidPlugins accepts only one schedulers hook and throws if a second is registered,
        // so any earlier hook is cleared first.
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                return Schedulers.immediate();
            }
        });
        // AndroidSchedulers keeps the main-thread scheduler it built; resetting it makes
        // mainThread() read the new hook.
        AndroidSchedulers.reset();
    }

    @After
    public void tearDown() {
        LockTests.reset();
        // The hooks are global to the JVM; resetting them here keeps the immediate schedulers from
        // leaking into other test classes.
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }

    /**
     * Registers a package with the label "Chat" and no activities; the launcher test adds an
     * activity and filter itself.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * The event is stamped one millisecond before now, so a usage query whose window ends at the
     * current time includes it.
     */
    private static void foreground(String pkg) {
        shadowOf(app().getSystemService(UsageStatsManager.class)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
                        .setTimeStamp(System.currentTimeMillis() - 1)
                        .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    /**
     * The views the service has added through WindowManager.addView, which is where the lock popup
     * lives.
     */
    private static List<View> windowViews(WindowManager windows) {
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
    }

    /**
     * Expects a row for pkg to exist; the seeded rows make this hold for com.whatsapp and
     * com.android.gallery3d even when the app is not installed.
     */
    private static int lockState(String pkg) {
        Cursor cursor = app().getContentResolver().query(DatabaseHelp.CONTENT_URI, null,
                "appname=?", new String[]{pkg}, null);
        cursor.moveToFirst();
        int state = cursor.getInt(cursor.getColumnIndex("state"));
        cursor.close();
        return state;
    }

    /**
     * Writes state 1, the same value lockState reports for the seeded com.whatsapp row once that
     * app is installed.
     */
    private static void lockApp(String pkg) {
        ContentValues values = new ContentValues();
        values.put("appname", pkg);
        values.put("state", 1);
        app().getContentResolver().insert(DatabaseHelp.CONTENT_URI, values);
    }

    /**
     * Drains the started-service queue until it finds the action; non-matching intents are
     * consumed and gone, and null comes back if none match.
     */
    private static Intent nextService(String action) {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService();
        } while (intent != null && !action.equals(intent.getAction()));
        return intent;
    }

    /**
     * Reads the whole broadcast history without consuming it, so a broadcast from an earlier step
     * of the same test still counts.
     */
    private static boolean broadcastSent(String action) {
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Camera id 0 is registered as front-facing, giving the intruder-photo code a front camera to
     * open.
     */
    private static void addFrontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    private static List<PeepPhoto> intruderPhotos() {
        return PeepPhotoModelImpl.getInstance(app()).loadMsgPhotos(0);
    }

    /**
     * Full cycle: the service shows the lock over a locked app, two wrong PINs are reported, the
     * right PIN removes the popup, and the app is locked again once another app comes forward.
     */
    @Test
    public void lockedAppGetsTheLockAndTheRightPinLetsItThrough() {
        setPassword("1234", 2);
        PeepSetting.setTimesSetting(app(), 0);
        install(CHAT);
        lockApp(CHAT);
        foreground(CHAT);
        // Each later delivery to this same service uses a new start id (2, then 3), as the system
        // would.
        ServiceController<AppLockBootService> service = Robolectric.buildService(
                AppLockBootService.class, new Intent(SERVICE_ACTION)).create().startCommand(0, 1);
        idle();

        // Starting the service turns enable_app_lock on; destroying it at the end turns it off.
        assertTrue(app().getSharedPreferences("AppLockPrefs", 0).getBoolean("enable_app_lock", false));
        Intent lock = shadowOf(app()).getNextStartedActivity();
        assertEquals(FingerHideActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(CHAT, lock.getStringExtra("packagename"));
        WindowManager windows = (WindowManager) service.get().getSystemService(WINDOW_SERVICE);
        // Exactly one view: the unlock popup added over the chat app.
        List<View> views = windowViews(windows);
        assertEquals(1, views.size());
        View popup = views.get(0);

        // Only after the second wrong PIN is a verify update with feedback 3 expected, because
        // nextService returns the first matching intent it finds.
        typePin(popup, "0000");
        typePin(popup, "9999");
        Intent wrong = nextService("ACTION_UNLOCK_VERIFY_UPDATE");
        assertEquals(3, wrong.getIntExtra("unlock_feedback", 0));
        // Handing the service the lock's own report back is what makes it broadcast
        // password_incorrect.
        service.withIntent(wrong).startCommand(0, 2);
        assertTrue(broadcastSent("password_incorrect"));

        typePin(popup, "1234");
        assertTrue(broadcastSent("ACTION_EXIT_APP_UNLOCK"));
        Intent right = nextService("ACTION_UNLOCK_VERIFY_UPDATE");
        assertEquals(2, right.getIntExtra("unlock_feedback", 0));
        // Delivering feedback 2 removes the popup and moves the chat row from state 1 to 3.
        service.withIntent(right).startCommand(0, 3);
        assertTrue(windowViews(windows).isEmpty());
        assertEquals(3, lockState(CHAT));

        // With state 3 the same app coming forward again shows no lock; a different app coming
        // forward sets the row back to 1, and still no lock screen starts, because the other app
        // is not locked.
        foreground(CHAT);
        idleFor(500);
        assertNull(shadowOf(app()).getNextStartedActivity());
        foreground("com.example.other");
        idleFor(500);
        assertEquals(1, lockState(CHAT));
        assertNull(shadowOf(app()).getNextStartedActivity());
        service.destroy();
        assertFalse(app().getSharedPreferences("AppLockPrefs", 0).getBoolean("enable_app_lock", true));
    }

    /**
     * A compile-time constant, so its use above, before the declaration, is legal.
     */
    private static final String WINDOW_SERVICE = android.content.Context.WINDOW_SERVICE;

    /**
     * The activity form of the lock: a password_incorrect broadcast makes it take one intruder
     * photo, the right PIN finishes it, and Back finishes it, reports feedback 99 and sends the
     * user home.
     */
    @Test
    public void appLockScreenReportsToTheServiceAndPhotographsTheIntruder() {
        setPassword("1234", 2);
        addFrontCamera();
        install(CHAT);
        Intent intent = new Intent(app(), FingerHideActivity.class).putExtra("packagename", CHAT);

        FingerHideActivity lock = Robolectric.buildActivity(FingerHideActivity.class, intent).setup().get();
        idle();
        int photos = intruderPhotos().size();
        app().sendBroadcast(new Intent("password_incorrect"));
        idle();
        assertEquals(photos + 1, intruderPhotos().size());
        typePin(lock.findViewById(R.id.unlock_content), "1234");
        assertEquals(2, nextService("ACTION_UNLOCK_VERIFY_UPDATE").getIntExtra("unlock_feedback", 0));
        assertTrue(lock.isFinishing());

        FingerHideActivity back = Robolectric.buildActivity(FingerHideActivity.class, intent).setup().get();
        idle();
        // Clears activities started during setup so the next one read is the one Back starts.
        shadowOf(app()).clearNextStartedActivities();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(99, nextService("ACTION_UNLOCK_VERIFY_UPDATE").getIntExtra("unlock_feedback", 0));
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // Leaving by Back also raises needLockSelf, which LockTests.reset clears for the next
        // test.
        assertTrue(AppLockUtil.needLockSelf);
    }

    /**
     * The exit receiver is registered with the app's lock permission, yet a broadcast sent from
     * the app's own context still reaches it and closes the screen.
     */
    @Test
    public void appLockScreenTakesItsBroadcastsOnlyFromHoldersOfTheAppsPermission() {
        setPassword("1234", 2);
        install(CHAT);
        FingerHideActivity lock = Robolectric.buildActivity(FingerHideActivity.class,
                new Intent(app(), FingerHideActivity.class).putExtra("packagename", CHAT)).setup().get();
        idle();
        assertEquals(LockTests.APP_LOCK_PERMISSION, LockTests.receiverPermission("ACTION_EXIT_APP_UNLOCK"));
        app().sendBroadcast(new Intent("ACTION_EXIT_APP_UNLOCK"));
        idle();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void appLockScreenShowsAStyledAppLabel() {
        setPassword("1234", 2);
        install(CHAT);
        // Edits the installed package entry in place, so the activity later reads this spanned
        // label.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(CHAT).applicationInfo
                .nonLocalizedLabel = new SpannedString("Chat");
        FingerHideActivity lock = Robolectric.buildActivity(FingerHideActivity.class,
                new Intent(app(), FingerHideActivity.class).putExtra("packagename", CHAT)).setup().get();
        idle();
        // assertEquals calls "Chat".equals on the result, which holds only if getAppLabel returns
        // a String, not the SpannedString itself.
        assertEquals("Chat", lock.getAppLabel());
    }

    @Test
    public void receiverStartsTheServiceWhenItIsNotRunning() {
        // The receiver starts the service on boot, on a package being added and on other events,
        // but not once the activity manager lists the service as running.
        AppLockBootReceiver receiver = new AppLockBootReceiver();
        receiver.onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent boot = shadowOf(app()).getNextStartedService();
        assertEquals(SERVICE_ACTION, boot.getAction());
        assertEquals(app().getPackageName(), boot.getPackage());
        assertEquals("applock", boot.getStringExtra("packagename"));
        assertTrue(boot.getBooleanExtra("isfromboot", false));

        // a listed app installed later is locked once the service hears of it
        assertEquals(0, lockState("com.whatsapp"));
        // The added package comes in as the intent's data URI and leaves as the packagename extra
        // of the service intent.
        receiver.onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.whatsapp")));
        Intent added = shadowOf(app()).getNextStartedService();
        assertEquals("com.whatsapp", added.getStringExtra("packagename"));
        Robolectric.buildService(AppLockBootService.class, added).create().startCommand(0, 1);
        assertEquals(1, lockState("com.whatsapp"));

        receiver.onReceive(app(), new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals(SERVICE_ACTION, shadowOf(app()).getNextStartedService().getAction());
        // Once the shadow activity manager lists AppLockBootService as running, the receiver
        // starts nothing for ACTION_USER_PRESENT.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), AppLockBootService.class);
        shadowOf(app().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        receiver.onReceive(app(), new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    /**
     * Shows which rows the provider seeds and that rows in each table can be written by row URI or
     * by selection.
     */
    @Test
    public void providerSeedsTheWhitelistAndEditsRows() {
        // Installing com.whatsapp makes its seeded row read 1, while com.android.gallery3d, not
        // installed, reads 0.
        install("com.whatsapp");
        ContentResolver resolver = app().getContentResolver();
        assertEquals(1, lockState("com.whatsapp"));
        assertEquals(0, lockState("com.android.gallery3d"));

        ContentValues values = new ContentValues();
        values.put("shortname", "hide");
        values.put("shortvalue", 1);
        // The insert returns the new row's URI; update, query and delete against that URI each
        // touch exactly that one row.
        Uri shortRow = resolver.insert(DatabaseHelp.SHORT_CONTENT_URI, values);
        values.put("shortvalue", 2);
        assertEquals(1, resolver.update(shortRow, values, null, null));
        Cursor cursor = resolver.query(shortRow, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(2, cursor.getInt(cursor.getColumnIndex("shortvalue")));
        cursor.close();
        assertEquals(1, resolver.delete(shortRow, null, null));

        ContentValues state = new ContentValues();
        state.put("state", 3);
        assertEquals(1, resolver.update(DatabaseHelp.CONTENT_URI, state, "appname=?", new String[]{"com.whatsapp"}));
        assertEquals(3, lockState("com.whatsapp"));
        assertEquals(1, resolver.delete(DatabaseHelp.CONTENT_URI, "appname=?", new String[]{"com.whatsapp"}));

        ContentValues plugin = new ContentValues();
        plugin.put("plugin_pkg", CHAT);
        plugin.put("plugin_lock", 1);
        Uri pluginRow = resolver.insert(DatabaseHelp.PLUGIN_CONTENT_URI, plugin);
        assertEquals(1, resolver.delete(pluginRow, null, null));
        ContentValues magic = new ContentValues();
        magic.put("appname", CHAT);
        resolver.insert(DatabaseHelp.MAGIC_CONTENT_URI, magic);
        assertEquals(1, resolver.delete(DatabaseHelp.MAGIC_CONTENT_URI, "appname=?", new String[]{CHAT}));
        try {
            resolver.insert(DatabaseHelp.FP_CONTENT_URI, state);
            // AssertionError is not an IllegalArgumentException, so it escapes the catch below and
            // fails the test if the insert succeeds.
            throw new AssertionError("fingerprint table takes no rows");
        } catch (IllegalArgumentException expected) {
            // the fingerprint routes are matched but not served
        }
    }

    /**
     * An app is listed only if it is locked, has a launcher activity and app locking is switched
     * on.
     */
    @Test
    public void lockedLaunchableAppsAreListedOnceAppLockingIsOn() {
        ComponentName main = new ComponentName(CHAT, CHAT + ".Main");
        install(CHAT);
        // Adding a MAIN/LAUNCHER filter to this activity is what makes CHAT launchable.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
        lockApp(CHAT);
        // Before the service has run, enable_app_lock is not set, so a fresh instance lists
        // nothing.
        assertEquals(0, new LockedAppInfo().startLoadData(app()));

        Robolectric.buildService(AppLockBootService.class, new Intent(SERVICE_ACTION)).create().startCommand(0, 1);
        LockedAppInfo info = LockedAppInfo.getInstance();
        assertEquals(1, info.startLoadData(app()));
        assertEquals(CHAT, info.getAppinfo().get(0).getPackageName());
        assertEquals(CHAT + ".Main", info.getAppinfo().get(0).getClassName());

        // Switching the flag off again makes the same instance list nothing.
        app().getSharedPreferences("AppLockPrefs", 0).edit().putBoolean("enable_app_lock", false).commit();
        assertEquals(0, info.startLoadData(app()));
    }

    /**
     * With the times setting at 0 on the vault's own lock, the first wrong PIN takes no photo and
     * the second takes one.
     */
    @Test
    public void wrongPinsOnTheVaultLockPhotographTheIntruder() {
        addFrontCamera();
        setPassword("1234", 2);
        PeepSetting.setTimesSetting(app(), 0);
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        idle();
        View root = activity.findViewById(R.id.unlock_content);

        int before = intruderPhotos().size();
        typePin(root, "1111");
        assertEquals(before, intruderPhotos().size());
        typePin(root, "2222");
        List<PeepPhoto> photos = intruderPhotos();
        assertEquals(before + 1, photos.size());
        // The newest photo is picked by dateAdded, so photos already in the store before this test
        // do not matter.
        PeepPhoto newest = Collections.max(photos, new java.util.Comparator<PeepPhoto>() {
            @Override
            public int compare(PeepPhoto a, PeepPhoto b) {
                return Long.compare(a.getDateAdded(), b.getDateAdded());
            }
        });
        assertEquals(0, newest.getState());
        File photo = new File(newest.getOriginPath());
        assertTrue(photo.exists());
        // The saved photo exists on disk and is stored encrypted.
        assertTrue(FileCryptor.isEncrypted(photo.getPath()));
    }
}
