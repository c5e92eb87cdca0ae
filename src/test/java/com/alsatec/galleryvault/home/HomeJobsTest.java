/*
 * Robolectric tests start HomeActivity and check the home list, the album grid backed by the
 * albums table, the menu, the message cards kept by HomeMsgTool, the progress dialog driven by
 * ProcessEvent posts, and OpenActivity's timed hand-off to home. setUp nulls several static
 * singletons by reflection, deletes the message database file, empties the albums table and starts
 * a LocalServer whose URL is published under CenterConfig.SERVER_SETTING. tearDown destroys the
 * activity if one was built, clears that property and stops the server. Most checks go through
 * waitFor, because album and message results appear only after sleeping and idling.
 */
package com.alsatec.galleryvault.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alsatec.center.CenterConfig;
import com.alsatec.center.server.LocalServer;
import com.alsatec.center.update.PackageUpdate;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.bean.homemsg.HomeMsgItem;
import com.alsatec.galleryvault.home.msg.HomeMsgService;
import com.alsatec.galleryvault.home.msg.HomeMsgTool;
import com.alsatec.galleryvault.home.msg.news.NewsWebActivity;
import com.alsatec.galleryvault.media.FileProcesseService;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.galleryvault.media.Photo.data.PrivacyAlbumDBHelper;
import com.alsatec.galleryvault.media.PrivacySaveActivity;
import com.alsatec.galleryvault.media.view.AlbumLayout;
import com.alsatec.galleryvault.setting.NavSettingActivity;
import com.alsatec.galleryvault.setting.setting.SettingPassWord;
import com.alsatec.galleryvault.theme.ThemeActivity;
import com.alsatec.galleryvault.util.ProcessEvent;
import com.alsatec.tools.home.IHomeMsgFactory;
import com.alsatec.tools.home.msg.HomeMsg;
import com.alsatec.tools.home.msg.HomeMsgLayout;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools.theme.ThemeTools;
import com.alsatec.tools.theme.ThemeType;
import com.alsatec.tools_privacyspacy.widget.PrivacyProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen and the splash screen that leads to it, run through HomeActivity and HomeFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private Application app;
    /**
     * Set only by tests that build HomeActivity; tearDown checks it for null before destroying.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private LocalServer server;
    /**
     * The home list has three rows without a message card and four with one, the card then sitting
     * at position 1.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Singletons keep the previous test's storage paths and looper.
        clearStatic(HomeMsgTool.class, "homeMsgTool");
        clearStatic(HomeModeImpl.class, "homeModeImpl");
        clearStatic(PrivacyAlbumDBHelper.class, "mPrivacyAlbumDBHelperInstance");
        clearStatic(PackageUpdate.class, "sInsCheckVersionUpdate");
        // Removes the message store file so no message rows from an earlier test remain.
        new File(StorageUtils.getPrivateAppDir(), "homeMsg.db").delete();
        // Empties the albums table. The two built-in tiles still show, so a fresh home screen has
        // exactly two album tiles.
        albumsDb().delete("albums", null, null);
        server = LocalServer.start(0);
        // The server's URL is published under the setting key for the length of one test; tearDown
        // clears it.
        System.setProperty(CenterConfig.SERVER_SETTING, server.url());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        System.clearProperty(CenterConfig.SERVER_SETTING);
        server.stop();
    }

    /**
     * Writes null into the named private static field by reflection. getDeclaredField throws if no
     * field of that name is declared on the class itself.
     */
    private static void clearStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; background Rx work runs meanwhile. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // There is a ten-second limit. Each round sleeps 20 ms to give other threads time, then
        // idles the main looper so results they posted are handled.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Builds HomeActivity through full setup, idles once, and keeps the list view for later
     * lookups.
     */
    private void startHome() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        idle();
        list = (RecyclerView) activity.findViewById(R.id.rclist);
    }

    /**
     * Scans the laid-out rows for the album section and returns its inner grid. It returns null
     * until that row is laid out, which waitForAlbumTiles tolerates.
     */
    private RecyclerView albumGrid() {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof AlbumLayout) {
                return (RecyclerView) list.getChildAt(i).findViewById(R.id.album_list);
            }
        }
        return null;
    }

    private void waitForAlbumTiles(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView grid = albumGrid();
                // Both the adapter count and the laid-out child count must match, so tiles are in
                // the data and on screen before a test reads them.
                return grid != null && grid.getAdapter().getItemCount() == count && grid.getChildCount() == count;
            }
        });
    }

    private SQLiteDatabase albumsDb() {
        return PrivacyAlbumDBHelper.getInstance(app).getWritableDatabase();
    }

    private int albumRows(String where) {
        // The where text is pasted into the SQL as given; "1" matches every row.
        Cursor c = albumsDb().rawQuery("SELECT _id FROM albums WHERE " + where, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Inserts a user photo album with album_default 0 straight into the table, without going
     * through the home screen, and returns its row id.
     */
    private long addAlbumRow(String name) {
        ContentValues values = new ContentValues();
        values.put("album_name", name);
        values.put("album_type", "photo");
        values.put("album_default", 0);
        return albumsDb().insert("albums", null, values);
    }

    private void post(String action, String msg) {
        ProcessEvent event = new ProcessEvent();
        event.action = action;
        event.msg = msg;
        // progressSize is 3 on every event. After posting, the looper is idled so handlers running
        // on the main thread have acted before the caller asserts.
        event.progressSize = 3;
        EventBus.getDefault().post(event);
        idle();
    }

    @Test
    public void homeShowsTilesAlbumGridAndStartsItsBackgroundWork() throws Exception {
        startHome();

        // Without a message card there are three rows, with view types 5 and 11 at positions 1 and
        // 2.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(5, list.getAdapter().getItemViewType(1));
        assertEquals(11, list.getAdapter().getItemViewType(2));
        // Only the two built-in tiles exist, the ID card tile first.
        waitForAlbumTiles(2);
        TextView firstName = (TextView) albumGrid().getChildAt(0).findViewById(R.id.media_view_item_name);
        assertEquals(app.getString(R.string.default_mediaview_name_idcard), firstName.getText().toString());
        assertNotNull(activity.findViewById(R.id.media_layout_photo));
        assertNotNull(activity.findViewById(R.id.media_layout_video));
        View fab = activity.findViewById(R.id.add_album);
        assertTrue(fab.isShown());
        // The add button takes its tint from the theme's widget colour.
        assertEquals(ThemeTools.getIns(app).readThemeItem(ThemeType.WIDGET_COLOR).getColor(),
                fab.getBackgroundTintList().getDefaultColor());
        // The message scan is started by the home screen.
        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals(HomeMsgService.class.getName(), scan.getComponent().getClassName());
        assertEquals(HomeMsgTool.HOME_MSG_SCAN, scan.getAction());
    }

    @Test
    public void menuOpensTheSettingsScreens() throws Exception {
        startHome();
        int[] items = {R.id.home_menu_magic, R.id.home_menu_feedback, R.id.home_menu_about,
                R.id.home_menu_help, R.id.home_menu_privacy};
        // ids[i] is the fragment id that the i-th menu item must pass to NavSettingActivity.
        int[] ids = {1, 4, 7, 8, 9};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(NavSettingActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(ids[i], started.getIntExtra(NavSettingActivity.KEY_FRAGMENT_ID, -1));
        }
        shadowOf(activity).clickMenuItem(R.id.home_menu_theme);
        assertEquals(ThemeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.home_menu_password);
        assertEquals(SettingPassWord.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Share: the chooser lists other apps; picking one starts it with the text.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        // One outside activity accepting plain-text ACTION_SEND is registered, so the share grid
        // lists exactly one app.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, filter);
        shadowOf(activity).clickMenuItem(R.id.home_menu_share);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.share_apps_list);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        idle();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.chat.Share", shared.getComponent().getClassName());
        // The shared text contains the package name, and the chooser closes after the pick.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void addAlbumRejectsBlankNameThenAddsRowAndTile() throws Exception {
        startHome();
        waitForAlbumTiles(2);

        activity.findViewById(R.id.add_album).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) dialog.findViewById(R.id.album_name_input);
        // A name made only of spaces counts as blank: a toast explains, the dialog stays open, and
        // no row is written.
        name.setText("   ");
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(app.getString(R.string.empty_album_name_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, albumRows("1"));

        name.setText("Trip");
        dialog.findViewById(R.id.positiveButton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The saved row is a user photo album, and its tile comes third, after the two built-in
        // ones.
        assertEquals(1, albumRows("album_name = 'Trip' AND album_type = 'photo' AND album_default = 0"));
        waitForAlbumTiles(3);
        TextView tileName = (TextView) albumGrid().getChildAt(2).findViewById(R.id.media_view_item_name);
        assertEquals("Trip", tileName.getText().toString());
    }

    @Test
    public void addingAnAlbumLeavesTheSharedDatabaseOpenForARunningQuery() {
        // The cursor's query runs only when getCount is first called, after the insert. A count of
        // 1 shows the shared database was still open and held the new row.
        Cursor running = albumsDb().rawQuery("SELECT _id FROM albums", null);
        PrivacyAlbum album = new PrivacyAlbum();
        album.setAlbumName("Trip");
        album.setAlbumType("photo");
        album.setAlbumDefault(0);
        HomeModeImpl.getInstance(app).insertAlbumsetToDB(album);
        assertEquals(1, running.getCount());
        running.close();
    }

    @Test
    public void savedAlbumsShowAndDeleteEventRemovesRowAndTile() throws Exception {
        // Two saved rows plus the two built-in tiles make four tiles.
        long trip = addAlbumRow("Trip");
        long work = addAlbumRow("Work");
        startHome();
        waitForAlbumTiles(4);

        // The delete event carries the album id as text. It removes that row and its tile, and
        // Work moves to index 2.
        post("delete_album_msg", String.valueOf(trip));
        waitForAlbumTiles(3);
        assertEquals(0, albumRows("_id = " + trip));
        assertEquals(1, albumRows("_id = " + work));
        TextView tileName = (TextView) albumGrid().getChildAt(2).findViewById(R.id.media_view_item_name);
        assertEquals("Work", tileName.getText().toString());
    }

    @Test
    public void savedAlbumsShowWhenTheyLoadBeforeTheListIsLaidOut() throws Exception {
        addAlbumRow("Trip");
        // Resumed but not yet shown, so the albums arrive before the list has laid out its rows.
        controller = Robolectric.buildActivity(HomeActivity.class).create().start().postCreate(null).resume();
        activity = controller.get();
        list = (RecyclerView) activity.findViewById(R.id.rclist);
        final Fragment home = activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
        // allAlbum is a private field of HomeFragment read by reflection; it becomes non-null once
        // the albums have loaded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(home, "allAlbum") != null;
            }
        });
        // Only now is the list laid out. A second of looper time is allowed, and the tile count
        // must still reach three.
        controller.visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForAlbumTiles(3);
    }

    /** A message source standing in for one of the app's factories. */
    private static class TestMsgFactory implements IHomeMsgFactory<HomeMsg<String>> {
        /**
         * The test clears this so the source reports no message on the next scan.
         */
        boolean has = true;

        @Override
        public HomeMsgLayout createHomeMsgLayout(Context context, android.view.ViewGroup parent) {
            return (HomeMsgLayout) android.view.LayoutInflater.from(context).inflate(R.layout.home_msg_vote_layout, parent, false);
        }

        @Override
        public HomeMsg<String> getHomeMsg() {
            // Type 9001 matches getHomeMsgType and the key the test registers the factory under.
            HomeMsg<String> msg = new HomeMsg<String>(9001);
            msg.setMsgData("scanned card");
            return msg;
        }

        @Override
        public boolean hasHomeMsg(Context context) {
            return has;
        }

        @Override
        public int getHomeMsgType() {
            return 9001;
        }

        @Override
        public int getDefaultHomeMsgLevel() {
            // Level 500 is what the scan stores for this type, as the test checks.
            return 500;
        }
    }

    private void runScan(Intent scan) throws Exception {
        // Creates the service with the scan intent and delivers one start command with startId 1.
        Robolectric.buildService(HomeMsgService.class, scan).create().startCommand(0, 1);
    }

    /** The message card row at list position 1, once laid out. */
    private View card() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until position 1 has a view holder, which is where a message card sits.
                return list.findViewHolderForAdapterPosition(1) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    private Callable<Boolean> rowCount(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        };
    }

    @Test
    public void scanRecordsMessagesAndHomeShowsTheHighestCard() throws Exception {
        TestMsgFactory factory = new TestMsgFactory();
        HomeMsgTool.registerHomeMsgFactory(9001, factory);
        try {
            startHome();
            Intent scan = shadowOf(app).getNextStartedService();
            runScan(scan);
            // Four rows mean a card was added at position 1, with view type 1.
            waitFor(rowCount(4));
            assertEquals(1, list.getAdapter().getItemViewType(1));
            TextView title = (TextView) card().findViewById(R.id.home_msg_vote_title);
            assertEquals("scanned card", title.getText().toString());
            HomeMsgItem item = HomeMsgTool.getIns(app).getHomeMsgItem(9001);
            assertTrue(item.getHasHomeMsg());
            assertEquals(500, item.getLevel().intValue());

            // Opening the card counts it and raises its level.
            card().findViewById(R.id.home_msg_open).performClick();
            idle();
            item = HomeMsgTool.getIns(app).getHomeMsgItem(9001);
            assertEquals("1,0,0,0,0,0,0", item.getOpenTime());
            // One open is recorded in the first daily slot and lifts the level from 500 to 502.
            // The card then leaves the list.
            assertEquals(502, item.getLevel().intValue());
            assertEquals(3, list.getAdapter().getItemCount());

            // When no source has a message any more, no card is shown.
            factory.has = false;
            // The stored item still says it has a message, so the update brings the card back.
            // Only the next scan, which gets no message from the factory, clears it.
            post("update_home_msg", null);
            waitFor(rowCount(4));
            runScan(scan);
            waitFor(rowCount(3));
            assertFalse(HomeMsgTool.getIns(app).getHomeMsgItem(9001).getHasHomeMsg());
        } finally {
            // The factory map is static, so the test factory is removed even when an assertion
            // fails.
            Field map = HomeMsgTool.class.getDeclaredField("homeMsgFactotyMap");
            map.setAccessible(true);
            ((java.util.Map) map.get(null)).remove(9001);
        }
    }

    @Test
    public void voteCardShowsWhenItsRowSaysSoAndIgnoreLowersIt() throws Exception {
        startHome();
        HomeMsgItem vote = new HomeMsgItem();
        vote.setMsgType(1007);
        vote.setHasHomeMsg(true);
        // fixHomeMsgItemLevel sets the starting level for type 1007 before the row is saved.
        HomeMsgTool.fixHomeMsgItemLevel(vote);
        HomeMsgTool.getIns(app).updateHomeMsgItem(vote);
        post("update_home_msg", null);
        waitFor(rowCount(4));

        View card = card();
        assertEquals("this is a demo vote", ((TextView) card.findViewById(R.id.home_msg_vote_title)).getText().toString());
        assertTrue(card.findViewById(R.id.home_msg_open).isShown());
        // Ignore records one ignore in the first daily slot and drops the level to 97. It also
        // stamps the current day number since the epoch and removes the card.
        card.findViewById(R.id.home_msg_ignore).performClick();
        idle();
        assertEquals("you click ignore button", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getItemCount());
        HomeMsgItem item = HomeMsgTool.getIns(app).getHomeMsgItem(1007);
        assertEquals("1,0,0,0,0,0,0", item.getIgnoreTime());
        assertEquals(97, item.getLevel().intValue());
        assertEquals((int) (System.currentTimeMillis() / 86400000L), item.getLastModify().intValue());
    }

    @Test
    public void newsPageStartedWithoutItsNewsOpensEmpty() throws Exception {
        // With no news item set, the page opens and loads no URL.
        clearStatic(NewsWebActivity.class, "newsBean");
        NewsWebActivity page = Robolectric.buildActivity(NewsWebActivity.class).setup().get();
        assertNull(shadowOf((WebView) page.findViewById(R.id.news_webview)).getLastLoadedUrl());
    }

    @Test
    public void openOnALaterDayShiftsTheDailyCountersOnceAndRecomputesTheLevel() {
        HomeMsgTool tool = HomeMsgTool.getIns(app);
        HomeMsgItem item = new HomeMsgItem();
        item.setMsgType(1012);
        item.setHasHomeMsg(true);
        item.setDefautLevel(150);
        item.setLevel(150);
        // Each counter holds seven daily slots, the newest first.
        item.setOpenTime("2,0,0,0,0,0,1");
        item.setIgnoreTime("0,1,0,0,0,0,0");
        // The item was last changed three days ago.
        item.setLastModify((int) (System.currentTimeMillis() / 86400000L) - 3);
        tool.updateHomeMsgItem(item);

        // On this later day both counters move one slot, not three. The opens go from
        // 2,0,0,0,0,0,1 to 0,2,0,0,0,0,0 and the new open fills slot 0, while the ignore moves
        // from slot 1 to slot 2.
        tool.openOrIngnoreHomeMsg(item, true);
        HomeMsgItem saved = tool.getHomeMsgItem(1012);
        assertEquals("1,2,0,0,0,0,0", saved.getOpenTime());
        assertEquals("0,0,1,0,0,0,0", saved.getIgnoreTime());
        // The expected level, written as 150 + 3 * 2 - 3, matches the three opens and one ignore
        // counted after the shift, in line with the 2 that one open added for type 9001.
        assertEquals(150 + 3 * 2 - 3, saved.getLevel().intValue());
    }

    @Test
    public void fileWorkProgressCompletionAndSdCardError() throws Exception {
        startHome();
        // show_progress opens a PrivacyProgressDialog. update_progress keeps it showing, and
        // show_complete dismisses it.
        post("show_progress", "Hiding");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof PrivacyProgressDialog);
        assertTrue(progress.isShowing());
        post("update_progress", null);
        assertTrue(progress.isShowing());
        post("show_complete", null);
        assertFalse(progress.isShowing());

        // An error whose text says SD card access was denied is shown as the no-permission toast.
        post("show_error", "java.lang.RuntimeException: Error access SD card, permission denied");
        assertEquals(app.getString(R.string.msg_sdcard_no_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openActivityLeftWithBackBeforeItsTimeoutDoesNotGoHome() {
        ActivityController<OpenActivity> open = Robolectric.buildActivity(OpenActivity.class).setup();
        // Back, then full teardown, both before the timeout; seven seconds of looper time later,
        // no activity has been started.
        open.get().onBackPressed();
        open.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void openActivityGoesHomeOnceAfterItsTimeout() {
        ActivityController<OpenActivity> open = Robolectric.buildActivity(OpenActivity.class).setup();
        // Nothing is started within 5 s. HomeActivity comes by 7 s, in a new task, and the splash
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(open.get().isFinishing());
        // A further 10 s starts nothing more, so the hand-off to home happens only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
