/*
 * Drives the settings screens, the theme and lock-wallpaper pickers, and the share dialog through
 * their real activities and fragments under Robolectric, checking what each click stores, shows or
 * starts. Each test gets a fresh local server whose URL is published in a system property, so
 * feedback posts and store-version checks go to it and can be read back. Work that runs on real
 * threads is awaited with waitFor, which sleeps and then drains the main looper, while purely UI
 * work only needs idle. Static singletons and shared preferences that would leak between tests are
 * reset in setUp and tearDown.
 */
package com.alsatec.galleryvault.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.alsatec.center.CenterConfig;
import com.alsatec.center.server.LocalServer;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.applock.service.UnLockModeManager;
import com.alsatec.galleryvault.applock.ui.UnlockActivity;
import com.alsatec.galleryvault.setting.PrivacyPolicy.PrivacyPolicyFragment;
import com.alsatec.galleryvault.setting.Questionnaire.QuestionnaireDetailActivity;
import com.alsatec.galleryvault.setting.Questionnaire.QuestionnaireFragment;
import com.alsatec.galleryvault.setting.about.AboutFragment;
import com.alsatec.galleryvault.setting.feedback.FeedBackFragment;
import com.alsatec.galleryvault.setting.help.HelpFragment;
import com.alsatec.galleryvault.setting.setting.SettingPassWord;
import com.alsatec.galleryvault.setting.shareapp.PackageInfoCallback;
import com.alsatec.galleryvault.setting.shareapp.ShareSelectDialog;
import com.alsatec.galleryvault.theme.LockThemeActivity;
import com.alsatec.galleryvault.theme.LockThemeData;
import com.alsatec.galleryvault.theme.LockThemePreviewActivity;
import com.alsatec.galleryvault.theme.ThemeActivity;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.galleryvault.util.MagicUtil;
import com.alsatec.tools.theme.ThemeTools;
import com.alsatec.tools.theme.ThemeType;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;

import host.mediastore.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The settings screens and themes, through the app's own activities and fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    /**
     * The Robolectric application for the current test; preferences, the package manager and
     * system services are all read through it.
     */
    private Application app;
    /**
     * One server per test, started in setUp and stopped in tearDown; tests seed it with put and
     * read posted forms with received.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the singleton field makes the next getInstance build a new manager, so the
        // unlock mode set below is not mixed with one left by an earlier test.
        resetStatic(UnLockModeManager.class, "mUnLockModeManager");
        resetStatic(com.alsatec.center.update.PackageUpdate.class, "sInsCheckVersionUpdate");
        // Most screens here are opened under unlock mode 1; the finger-lock test switches to 3 on
        // its own.
        UnLockModeManager.getInstance().setUnLockMode(app, 1);
        AppLockUtil.needLockSelf = false;
        // Marks the magic guide as already seen so it does not pop up over screens that are not
        // about it; the magic test clears this again to see the guide.
        app.getSharedPreferences(AppLockUtil.GUIDE_MAGIC, 0).edit().putBoolean(AppLockUtil.PREF_FIRST_RUN, false).commit();
        // Must run before the property is set, because the property value is this server's URL.
        server = LocalServer.start(0);
        System.setProperty(CenterConfig.SERVER_SETTING, server.url());
    }

    @After
    public void tearDown() throws Exception {
        // The property is cleared before the server stops, so no later test can pick up the URL of
        // a stopped server.
        System.clearProperty(CenterConfig.SERVER_SETTING);
        server.stop();
        // Reset again after the test so an update checker created during it does not survive into
        // the next one.
        resetStatic(com.alsatec.center.update.PackageUpdate.class, "sInsCheckVersionUpdate");
    }

    /**
     * Sets a static field to null by reflection; a wrong name fails with NoSuchFieldException
     * rather than silently doing nothing.
     */
    private static void resetStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs what is due on the main looper, including a layout frame. */
    private static void idle() {
        // Advancing the paused main looper's clock by 20 ms runs every task due within that
        // window, not just those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The item view at an adapter position, scrolled into view. */
    private static View tile(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the scroll and the idle that follows must come first or the call below throws
        // NullPointerException.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Idles the main looper until the condition holds (work on real threads posts back to it). */
    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The ten-second deadline is wall-clock time, because the background work being waited for
        // runs on real threads that the looper clock does not control.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The real sleep gives the background thread time to finish; idle then runs whatever
            // it posted back to the main looper.
            Thread.sleep(20);
            idle();
        }
    }

    private NavSettingActivity openSetting(int id) {
        Intent intent = new Intent(app, NavSettingActivity.class);
        NavSettingActivity.addTypeToIntent(intent, id);
        // setup() takes the activity through create, start and resume, so the fragment chosen by
        // the intent is attached before the idle that follows.
        NavSettingActivity activity = Robolectric.buildActivity(NavSettingActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Fragment content(NavSettingActivity activity) {
        // Only the fragment in the fragment_content container counts, which is where the tests
        // expect the screen chosen by id.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            // A null active network is how the app sees being offline; the setting stays until
            // changed, so tests that go offline switch back before reloading.
            shadowOf(cm).setActiveNetworkInfo(null);
        } else {
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        }
    }

    @Test
    public void settingsHostShowsFragmentByIdAndRecoversDeniedPhonePermission() {
        // Each id must map to its own fragment class; a new activity is built per id, so earlier
        // screens cannot affect later checks.
        assertTrue(content(openSetting(NavSettingActivity.FRAGMENT_ID_MAGIC)) instanceof MagicFragment);
        assertTrue(content(openSetting(NavSettingActivity.FRAGMENT_ID_FEEDBACK)) instanceof FeedBackFragment);
        assertTrue(content(openSetting(NavSettingActivity.FRAGMENT_ID_ABOUT)) instanceof AboutFragment);
        assertTrue(content(openSetting(NavSettingActivity.FRAGMENT_ID_HELP)) instanceof HelpFragment);
        assertTrue(content(openSetting(NavSettingActivity.FRAGMENT_ID_PRIVACY_POLICY)) instanceof PrivacyPolicyFragment);

        // Robolectric's package manager holds every permission of the manifest as granted; the
        // user's denial is played by taking it out.
        String[] requested = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions;
        // indexOf gives -1 if the manifest does not request READ_PHONE_STATE, which would make
        // this line throw instead of simulating a denial.
        requested[java.util.Arrays.asList(requested).indexOf(Manifest.permission.READ_PHONE_STATE)] = null;
        NavSettingActivity activity = openSetting(NavSettingActivity.FRAGMENT_ID_FEEDBACK);
        // Sending feedback needs the phone permission, so with it denied the click asks for it
        // instead of sending.
        activity.findViewById(R.id.top_bar_action).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        // The denial is delivered by hand with the same request code 1 that was asked for; the
        // activity answers with an explaining dialog.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Accepting the dialog opens the app's own details page in system settings for a result
        // with request code 1000.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        assertEquals(1000, settings.requestCode);

        // Coming back from settings, even cancelled, must ask for the permission again:
        // assertNotSame proves a new request was made rather than the old one being reread.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void passwordScreenOpensLockScreenToSetOrChangeAndTogglesFingerLock() {
        // With the lock UI flag on, the password row reads as modify and its click goes to the
        // unlock screen.
        app.getSharedPreferences(AppLockUtil.PREFS_GALLERYVAULT, 0).edit().putBoolean(AppLockUtil.PREF_NEED_LOCK_UI, true).commit();
        SettingPassWord activity = Robolectric.buildActivity(SettingPassWord.class).setup().get();
        TextView password = (TextView) activity.findViewById(R.id.password);
        assertEquals(app.getString(R.string.setting_modify_password), password.getText().toString());
        password.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), next.getComponent().getClassName());
        // The enter_mode extra tells the unlock screen which flow to run; the password row and the
        // question row must send different values, 8 and 9.
        assertEquals(8, next.getIntExtra("enter_mode", -1));
        activity.findViewById(R.id.question).performClick();
        assertEquals(9, shadowOf(activity).getNextStartedActivity().getIntExtra("enter_mode", -1));

        // Under unlock mode 3 the screen swaps the password layout for the finger layout; a new
        // activity is built because the mode is read when the screen is set up.
        UnLockModeManager.getInstance().setUnLockMode(app, 3);
        SettingPassWord finger = Robolectric.buildActivity(SettingPassWord.class).setup().get();
        assertEquals(View.VISIBLE, finger.findViewById(R.id.fingerlayout).getVisibility());
        assertEquals(View.GONE, finger.findViewById(R.id.passwordlayout).getVisibility());
        ((Switch) finger.findViewById(R.id.fingerswitch)).setChecked(true);
        // Toggling the switch must write the finger-lock state at once, with no confirm step.
        assertTrue(AppLockUtil.getFingerLockState(app));
    }

    @Test
    public void magicScreenPicksOneDisguiseAndShowsItsGuideOnce() throws Exception {
        // Clearing the guide preferences undoes setUp, so PREF_FIRST_RUN reads as its default and
        // the guide appears.
        app.getSharedPreferences(AppLockUtil.GUIDE_MAGIC, 0).edit().clear().commit();
        NavSettingActivity activity = openSetting(NavSettingActivity.FRAGMENT_ID_MAGIC);
        DialogFragment guide = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("magicGuide");
        assertTrue(guide.getDialog().isShowing());
        guide.getDialog().findViewById(R.id.guide_ok).performClick();
        idle();
        // Dismissing the guide stores PREF_FIRST_RUN as false; the reopen at the end depends on
        // this to show no guide.
        assertFalse(app.getSharedPreferences(AppLockUtil.GUIDE_MAGIC, 0).getBoolean(AppLockUtil.PREF_FIRST_RUN, true));

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.magic_app_list);
        // The disguise grid stays invisible rather than gone while the switch is off, and turns
        // visible when it is switched on.
        assertEquals(View.INVISIBLE, grid.getVisibility());
        ((Switch) activity.findViewById(R.id.magic_app_switch)).setChecked(true);
        assertEquals(View.VISIBLE, grid.getVisibility());
        tile(grid, 3).findViewById(R.id.magic_app_item).performClick();
        idle();
        PackageManager pm = app.getPackageManager();
        // Picking tile 3 must enable exactly one of the six disguise components and disable the
        // other five, so the launcher never shows two disguises at once.
        for (int i = 0; i < 6; i++) {
            int state = pm.getComponentEnabledSetting(new ComponentName(app, MagicUtil.getMagicActivityName(i)));
            assertEquals(i == 3 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state);
        }
        assertEquals(3, MagicUtil.getMagicId(app));
        String name = app.getResources().getStringArray(R.array.magic_selection_app_name)[3];
        // The toast names the chosen disguise from the string array at the same index 3, so the
        // array order must match the tile order.
        assertEquals(app.getString(R.string.magic_selecttion_toast, name), ShadowToast.getTextOfLatestToast());

        ((Switch) activity.findViewById(R.id.magic_app_switch)).setChecked(false);
        assertEquals(View.INVISIBLE, grid.getVisibility());
        // Switching off sets the stored disguise id to 0, and the reopened screen reads that back
        // as an unchecked switch.
        assertEquals(0, MagicUtil.getMagicId(app));

        NavSettingActivity again = openSetting(NavSettingActivity.FRAGMENT_ID_MAGIC);
        assertEquals(null, again.getSupportFragmentManager().findFragmentByTag("magicGuide"));
        assertFalse(((Switch) again.findViewById(R.id.magic_app_switch)).isChecked());
    }

    @Test
    public void feedbackIsCheckedAndSentToTheFeedbackServer() throws Exception {
        NavSettingActivity activity = openSetting(NavSettingActivity.FRAGMENT_ID_FEEDBACK);
        EditText content = (EditText) activity.findViewById(R.id.feedback_content);
        EditText contact = (EditText) activity.findViewById(R.id.feedback_contact);
        View send = activity.findViewById(R.id.top_bar_action);

        // Checks run in order: empty content is reported first, then a contact that is not a mail
        // address, and only then is anything sent.
        send.performClick();
        assertEquals(app.getString(R.string.setting_feedback_message_null), ShadowToast.getTextOfLatestToast());
        content.setText("Works well");
        contact.setText("not-a-mail");
        send.performClick();
        assertEquals(app.getString(R.string.setting_feedback_contacts_null), ShadowToast.getTextOfLatestToast());

        contact.setText("me@example.com");
        send.performClick();
        assertEquals(app.getString(R.string.setting_feedback_dialog_thank), ShadowToast.getTextOfLatestToast());
        // The thank-you toast and the cleared content appear at once, before the post completes on
        // a background thread.
        assertEquals("", content.getText().toString());
        waitFor("feedback", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return !server.received("/fineos-base-api/feedback/").isEmpty();
            }
        });
        // The first form posted to the feedback path is checked field by field; head_info must at
        // least carry the package name.
        Map<String, String> form = server.received("/fineos-base-api/feedback/").get(0);
        assertEquals("galleryvault", form.get("type"));
        assertEquals("Works well", form.get("content"));
        assertEquals("me@example.com", form.get("contact"));
        assertTrue(form.get("head_info").contains(app.getPackageName()));
    }

    @Test
    public void aboutShowsVersionLinksAndFindsANewerStoreVersion() throws Exception {
        NavSettingActivity activity = openSetting(NavSettingActivity.FRAGMENT_ID_ABOUT);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) activity.findViewById(R.id.about_version_name)).getText().toString());

        activity.findViewById(R.id.about_connect_facebook).performClick();
        assertEquals("https://www.facebook.com/examplepage/", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.about_connect_twitter).performClick();
        assertEquals("https://twitter.com/exampleaccount/", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.about_privacy_policy).performClick();
        // The privacy policy link opens another settings host with the fragment id in
        // KEY_FRAGMENT_ID rather than a web page.
        assertEquals(NavSettingActivity.FRAGMENT_ID_PRIVACY_POLICY,
                shadowOf(activity).getNextStartedActivity().getIntExtra(NavSettingActivity.KEY_FRAGMENT_ID, -1));

        // Guards the fixture: the comparisons below assume the installed version is V1.0.
        assertEquals("V1.0", version);
        // With the store page giving the same version, the check must end in the already-latest
        // toast and open no dialog.
        server.put(LocalServer.STORE_PAGE, version);
        final TextView check = (TextView) activity.findViewById(R.id.check_update_button);
        check.performClick();
        waitFor("no update", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.setting_upgrade_already_lasted).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(null, ShadowDialog.getLatestDialog());

        server.put(LocalServer.STORE_PAGE, "V9.1");
        check.performClick();
        // Right after the click the button shows its checking text, and changes to the upgrade
        // text only when the background check reports a newer version.
        assertEquals(app.getString(R.string.setting_check_upgrade), check.getText().toString());
        waitFor("update result", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return check.getText().toString().equals(app.getString(R.string.setting_upgrade));
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog title names the newer version read from the store page, here V9.1.
        assertEquals(app.getString(R.string.setting_upgrade_new_version, "V9.1"), ((TextView) dialog
                .findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The store intent is read from the application's shadow, not the activity's, because that
        // is where the started activity is recorded.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void privacyPolicyLoadsItsPageOrShowsRetryWhenOffline() {
        // The expected URL appends the channel and the default locale's toString, so a change in
        // either part changes the URL the page must load.
        String url = PrivacyPolicyFragment.PRIVACY_PAGE_BASE_URL + "?channel=gp&language=" + Locale.getDefault();
        NavSettingActivity online = openSetting(NavSettingActivity.FRAGMENT_ID_PRIVACY_POLICY);
        assertEquals(url, shadowOf((WebView) online.findViewById(R.id.webview_privacy)).getLastLoadedUrl());
        assertEquals(View.GONE, online.findViewById(R.id.btn_privacy_retry).getVisibility());

        setOnline(false);
        NavSettingActivity offline = openSetting(NavSettingActivity.FRAGMENT_ID_PRIVACY_POLICY);
        WebView web = (WebView) offline.findViewById(R.id.webview_privacy);
        View retry = offline.findViewById(R.id.btn_privacy_retry);
        // Offline, the page never starts loading: the web view is hidden, retry is shown and no
        // URL has been loaded at all.
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(null, shadowOf(web).getLastLoadedUrl());
        setOnline(true);
        // Retry checks the network again, so it only loads the page because the test went back
        // online first.
        retry.performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void questionnairePageAndSurveyScreenShareTheirLayout() {
        NavSettingActivity host = openSetting(NavSettingActivity.FRAGMENT_ID_THEME);
        // The theme host only provides an activity with a fragment_content container; commitNow
        // attaches the fragment at once so its views can be read straight away.
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_content, QuestionnaireFragment.newInstance()).commitNow();
        assertEquals(QuestionnaireFragment.QUESTIONNAIRE_URL,
                shadowOf((WebView) host.findViewById(R.id.webview_questionnaire)).getLastLoadedUrl());
        setOnline(false);
        NavSettingActivity offline = openSetting(NavSettingActivity.FRAGMENT_ID_THEME);
        offline.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_content, QuestionnaireFragment.newInstance()).commitNow();
        assertEquals(View.GONE, offline.findViewById(R.id.webview_questionnaire).getVisibility());
        // The questionnaire fragment shows its offline state through the retry button with the
        // help screen's id, which is how the two share a layout.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.btn_help_retry).getVisibility());
        setOnline(true);

        QuestionnaireDetailActivity survey = Robolectric.buildActivity(QuestionnaireDetailActivity.class).setup().get();
        WebView web = (WebView) survey.findViewById(R.id.webview_questionnaire);
        String url = "http://www.surveygizmo.com/s3/2826604/Weather-User-Research";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        View error = survey.findViewById(R.id.btn_help_retry);
        assertEquals(View.GONE, error.getVisibility());
        // Reporting an error through the web view client shows the retry button; the arguments are
        // only what the callback needs to run.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The next button hides the error view again.
        survey.findViewById(R.id.next).performClick();
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void shareDialogOffersOtherAppsAndHandsBackTheChoice() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, resolveInfo("com.example.chat"));
        // A second handler in the app's own package is added so the dialog can be seen leaving it
        // out: only one of the two entries is listed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, resolveInfo(app.getPackageName()));
        final List<String> chosen = new ArrayList<String>();
        NavSettingActivity activity = openSetting(NavSettingActivity.FRAGMENT_ID_THEME);
        ShareSelectDialog dialog = new ShareSelectDialog(activity, send, new PackageInfoCallback() {
            @Override
            public void getSelectedResolveInfo(ResolveInfo info) {
                chosen.add(info.activityInfo.packageName);
            }

            @Override
            public void cancelSelectedDialog() {
                chosen.add("cancel");
            }
        });
        dialog.show();
        idle();
        GridView grid = (GridView) dialog.findViewById(R.id.share_apps_list);
        assertEquals(1, grid.getAdapter().getCount());
        // The click is made on a view taken from the adapter, which is enough to reach the
        // dialog's click handling; it must report the package and close the dialog.
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("com.example.chat", chosen.get(0));
        assertFalse(dialog.isShowing());
    }

    private static ResolveInfo resolveInfo(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        // The non-localized label lets the dialog get a label without any resources from the fake
        // package.
        info.nonLocalizedLabel = pkg;
        return info;
    }

    @Test
    public void helpPageLoadsAndRetriesAfterAnError() {
        NavSettingActivity activity = openSetting(NavSettingActivity.FRAGMENT_ID_HELP);
        WebView web = (WebView) activity.findViewById(R.id.webview_help);
        View retry = activity.findViewById(R.id.btn_help_retry);
        assertEquals(QuestionnaireFragment.HELP_PAGE_BASE_URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(app.getString(R.string.setting_help),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        // The error callback is the request-based form with null request and error, which the
        // client must accept without throwing.
        shadowOf(web).getWebViewClient().onReceivedError(web, null, null);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        retry.performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        // A full start and finish of the page is played after retry so that the final check covers
        // what happens after a successful load.
        shadowOf(web).getWebViewClient().onPageStarted(web, QuestionnaireFragment.HELP_PAGE_BASE_URL, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, QuestionnaireFragment.HELP_PAGE_BASE_URL);
        // After everything due in the next 21 seconds has run, the finished page must still be
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void themePickerStoresTheThemeAndRecoloursTheScreen() {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Tile 2 is the orange theme; the colour must reach both ThemeUtils and ThemeTools, since
        // screens may read either.
        tile(list, 2).findViewById(R.id.item_theme).performClick();
        idle();
        int orange = app.getResources().getColor(R.color.theme_orange_toolbar_bg_color);
        assertEquals(orange, ThemeUtils.getTheme(app).getToolBarBgColor());
        assertEquals(orange, ThemeTools.getIns(app).readThemeItem(ThemeType.TOOLBAR_BG_COLOR).getColor());
        // Assumes at least eight tiles; only the chosen one shows its flag and every other tile's
        // flag is gone.
        for (int i = 0; i < 8; i++) {
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, tile(list, i).findViewById(R.id.choose_flag).getVisibility());
        }
        // The top bar of the picker itself is recoloured, not only screens opened later.
        assertEquals(orange, ((ColorDrawable) activity.findViewById(R.id.top_bar).getBackground()).getColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lockWallpaperIsPreviewedAppliedResetOrTakenFromTheGallery() throws Exception {
        LockThemeActivity grid = Robolectric.buildActivity(LockThemeActivity.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.recycler_view);
        tile(list, 3).findViewById(R.id.item_theme).performClick();
        // Choosing a wallpaper tile does not apply it; it opens a preview carrying the theme data
        // as a serializable extra.
        Intent preview = shadowOf(grid).getNextStartedActivity();
        LockThemeData data = (LockThemeData) preview.getSerializableExtra("themeInfo");
        assertEquals("wallpaper3", data.drawableName);

        LockThemePreviewActivity previewActivity = Robolectric.buildActivity(LockThemePreviewActivity.class, preview).setup().get();
        previewActivity.findViewById(R.id.btn_apply).performClick();
        idle();
        // Apply writes the drawable name to the theme preferences, opens the unlock screen and
        // closes the preview.
        assertEquals("wallpaper3", themePrefs().getString("theme_drawable_name", null));
        assertEquals(UnlockActivity.class.getName(), shadowOf(previewActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(previewActivity.isFinishing());
        assertEquals(View.VISIBLE, tile(list, 3).findViewById(R.id.choose_flag).getVisibility());

        tile(list, 0).findViewById(R.id.item_theme).performClick();
        // The default tile, position 0, is applied straight from the grid without a preview.
        assertEquals("wallpaper_default", themePrefs().getString("theme_drawable_name", null));

        // A media store provider is registered under the media authority so the picked URI below
        // can be resolved to a file path.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ContentValues values = new ContentValues();
        File beach = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
        beach.getParentFile().mkdirs();
        // A real 400 by 300 JPEG is written so that the path stored later points at a file that
        // decodes.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", beach);
        values.put(MediaStore.Images.Media.DATA, beach.getPath());
        Uri picture = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        LockThemeActivity picker = Robolectric.buildActivity(LockThemeActivity.class).setup().get();
        idle();
        RecyclerView tiles = (RecyclerView) picker.findViewById(R.id.recycler_view);
        // The last tile, counted from the adapter so it does not depend on how many wallpapers
        // there are, is the gallery picker.
        tile(tiles, tiles.getAdapter().getItemCount() - 1).findViewById(R.id.item_theme).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals("bg_customize", themePrefs().getString("theme_drawable_name", null));
        // The custom background is stored as the bg_customize name plus the file path read from
        // the media row's DATA column.
        assertEquals(beach.getPath(), themePrefs().getString("theme_drawable_path", null));
        AppLockUtil.setHasPassword(app, true);
        UnlockActivity lock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        // The unlock screen shows the custom picture at 200 pixels wide, half the 400-pixel
        // source, so it is loaded scaled down rather than at full size.
        assertEquals(200, ((BitmapDrawable) lock.findViewById(R.id.unlock_layout).getBackground()).getBitmap().getWidth());
    }

    @Test
    public void galleryPickWithoutAFilePathKeepsTheWallpaper() {
        LockThemeActivity picker = Robolectric.buildActivity(LockThemeActivity.class).setup().get();
        idle();
        RecyclerView tiles = (RecyclerView) picker.findViewById(R.id.recycler_view);
        tile(tiles, tiles.getAdapter().getItemCount() - 1).findViewById(R.id.item_theme).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.photos/1")));
        // Without a path nothing is written, so the theme name is still unset, and the picker
        // stays open.
        assertNull(themePrefs().getString("theme_drawable_name", null));
        assertFalse(picker.isFinishing());
    }

    private android.content.SharedPreferences themePrefs() {
        // All wallpaper choices are read from the theme preferences file under theme_drawable_name
        // and theme_drawable_path.
        return app.getSharedPreferences("theme", 0);
    }
}
