/*
 * Integration tests run under Robolectric against a LocalServer that each test starts. The
 * server's URL goes into a system property named by CenterConfig, so requests from the code under
 * test reach it. The server holds canned answers set with put, can be made to fail a path, and
 * records each request's form fields for later checks. Because work runs on background threads and
 * the main looper, tests poll with waitFor until the server or a callback shows the expected
 * result. Static state such as the PackageUpdate field, the is2b flag and news data is reset
 * around every test.
 */
package com.alsatec.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsatec.center.datacollector.collector.CollectOperateExecutor;
import com.alsatec.center.feedback.FeedbackManager;
import com.alsatec.center.server.LocalServer;
import com.alsatec.center.update.FineUpdateAction;
import com.alsatec.center.update.PackageUpdate;
import com.alsatec.center.update.UpdateAction;
import com.alsatec.center.update.UpgradeAPKInfo;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.collector.CollectPresenterImpl;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.home.msg.news.NewsBean;
import com.alsatec.galleryvault.home.msg.news.NewsMsgFactory;
import com.alsatec.galleryvault.home.msg.news.NewsUtils;
import com.alsatec.galleryvault.home.msg.news.NewsWebActivity;
import com.alsatec.galleryvault.util.VaultSP;
import com.alsatec.tools.home.item.HomeAdapterCallBack;
import com.alsatec.tools.home.item.HomeItem;
import com.alsatec.tools.home.msg.HomeMsg;
import com.alsatec.tools.home.msg.HomeMsgLayout;
import com.google.gson.Gson;
import com.pelnozo.kmobsdk.JarFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Update, feedback, data collection, news and the ad SDK jar, against the local server stand-in
 * started here on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class CenterJobsTest {
    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(0);
        System.setProperty(CenterConfig.SERVER_SETTING, server.url());
        // Clears the static held by PackageUpdate so no state from an earlier test carries over.
        resetStatic(PackageUpdate.class, "sInsCheckVersionUpdate");
        NewsUtils.resetData();
    }

    @After
    public void tearDown() throws Exception {
        // Undone in reverse of setUp; is2b is put back to false because the update server test
        // turns it on.
        System.clearProperty(CenterConfig.SERVER_SETTING);
        server.stop();
        resetStatic(PackageUpdate.class, "sInsCheckVersionUpdate");
        CenterConfig.setIs2b(false);
        NewsUtils.resetData();
    }

    /**
     * The field is static, so the target passed to set is null; the field itself is set to null as
     * well.
     */
    private static void resetStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Checks the condition first, so a condition that is already true returns at once; otherwise
     * it polls every 20 ms for up to 10 seconds.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The real sleep lets background threads run; idleFor then advances the paused main
            // looper by 20 ms so callbacks posted there are delivered.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Counts are cumulative over the test, so later waits ask for the running total, e.g. 3 after
     * one earlier upload and two new ones.
     */
    private Callable<Boolean> received(final String path, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return server.received(path).size() >= count;
            }
        };
    }

    /**
     * Records "none" for no update, or the offered version name, and keeps the offered info for a
     * later update() call.
     */
    private static class Listener implements PackageUpdate.UpdateListener {
        final List<String> results = new ArrayList<String>();
        UpgradeAPKInfo info;

        @Override
        public void onNoUpdate() {
            results.add("none");
        }

        @Override
        public void onApkUpdate(UpgradeAPKInfo upgradeAPKInfo, String strVersion) {
            info = upgradeAPKInfo;
            results.add(strVersion);
        }
    }

    // The own update server (is2b), then the download of the update
    @Test
    public void updateServerOffersNewerVersionAndUpdateDownloadsIt() throws Exception {
        // Selects the app's own update server path, answered below with a JSON UpgradeAPKInfo of
        // version 99, named 9.9.
        CenterConfig.setIs2b(true);
        UpgradeAPKInfo newer = new UpgradeAPKInfo(app.getPackageName());
        newer.setVersionCode(99);
        newer.setVersionName("9.9");
        newer.setDownloadURL(server.url() + "GalleryVault.apk");
        newer.setUpgradeContent("Faster unlock");
        server.put("/fineos-base-api/upgrade/", new Gson().toJson(newer));

        final Listener listener = new Listener();
        PackageUpdate update = PackageUpdate.getIns(app);
        assertTrue(update.check(app));
        // The listener is set after check(); the test expects the answer to arrive later, on a
        // waitFor poll.
        update.setUpdateListener(listener);
        waitFor("update info", new Callable<Boolean>() {
            public Boolean call() {
                return !listener.results.isEmpty();
            }
        });
        assertEquals("9.9", listener.results.get(0));
        assertTrue(server.received("/fineos-base-api/upgrade/").get(0).get("head_info").contains(app.getPackageName()));

        // update() is expected to queue a DownloadManager request; its id sits in the static
        // mDownloadId, read reflectively with a null target.
        update.update(listener.info);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Field id = FineUpdateAction.class.getDeclaredField("mDownloadId");
        id.setAccessible(true);
        DownloadManager.Request request = shadowOf(dm).getRequest((Long) id.get(null));
        assertEquals(newer.getDownloadURL(), shadowOf(request).getUri().toString());
    }

    // The finished download is handed to the installer through the app's file provider
    @Test
    public void finishedUpdateDownloadOpensTheInstaller() throws Exception {
        // Points the public directories under external storage, where the test writes the finished
        // download.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        UpgradeAPKInfo newer = new UpgradeAPKInfo(app.getPackageName());
        newer.setDownloadURL(server.url() + "GalleryVault.apk");
        new FineUpdateAction(app).update(newer, UpdateAction.UPDATE_NORMAL, null);
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), FineUpdateAction.DOWNLOAD_APK_NAME);
        // The apk file holds 1000 zero bytes; the archive info set below is what the package
        // manager reports for that path.
        Files.write(apk.toPath(), new byte[1000]);
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[] {new Signature("0102")};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        // The installed package gets the same signature as the archive, so the two match.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = archive.signatures;

        Field id = FineUpdateAction.class.getDeclaredField("mDownloadId");
        id.setAccessible(true);
        // Sends the completion broadcast for the recorded id; idling the main looper below
        // delivers it.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (Long) id.get(null)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer must get a content URI with read permission granted, not a file path.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    // Opening home checks the store page; only a newer version is kept
    @Test
    public void homeStartChecksTheStoreAndKeepsOnlyANewerVersion() throws Exception {
        // V1.0 must not be kept; the extra 300 ms sleep and looper idle give a save time to happen
        // before the check that none did.
        server.put(LocalServer.STORE_PAGE, "V1.0");
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("store request", received(LocalServer.STORE_PAGE, 1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(null, UpgradeAPKInfo.loadUpgradeAPKInfo(app));

        server.put(LocalServer.STORE_PAGE, "V3.2");
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("saved update info", new Callable<Boolean>() {
            public Boolean call() {
                return UpgradeAPKInfo.loadUpgradeAPKInfo(app) != null;
            }
        });
        assertEquals("V3.2", UpgradeAPKInfo.loadUpgradeAPKInfo(app).getVersionName());
        // Each home start requests the store page once.
        assertEquals(2, server.received(LocalServer.STORE_PAGE).size());

        final Listener listener = new Listener();
        PackageUpdate update = PackageUpdate.getIns(app);
        update.setUpdateListener(listener);
        // A later check through PackageUpdate, with 2.0 on the page, must report no update.
        server.put(LocalServer.STORE_PAGE, "2.0");
        update.check(app);
        waitFor("no update", new Callable<Boolean>() {
            public Boolean call() {
                return listener.results.contains("none");
            }
        });
    }

    // A checker that was destroyed is built anew, so a later check still answers
    @Test
    public void updateCheckAnswersAfterTheCheckerWasDestroyed() throws Exception {
        PackageUpdate.getIns(app).onDestory();
        server.put(LocalServer.STORE_PAGE, "V1.0");
        final Listener listener = new Listener();
        PackageUpdate update = PackageUpdate.getIns(app);
        update.setUpdateListener(listener);
        // check() returns true and, with V1.0 on the page, the rebuilt checker must report no
        // update.
        assertTrue(update.check(app));
        waitFor("no update", new Callable<Boolean>() {
            public Boolean call() {
                return listener.results.contains("none");
            }
        });
    }

    @Test
    public void feedbackReachesTheServerAndTheCallback() throws Exception {
        // Callbacks may arrive off the test thread, so every access to results is synchronized.
        final List<String> results = new ArrayList<String>();
        FeedbackManager.FeedbackCallback callback = new FeedbackManager.FeedbackCallback() {
            @Override
            public void onFeedbackSuccess() {
                synchronized (results) {
                    results.add("ok");
                }
            }

            @Override
            public void onFeedbackFailed(Throwable t) {
                synchronized (results) {
                    results.add("failed");
                }
            }
        };
        // First of three rounds: success here, then an HTTP 500 answer, then a stopped server.
        // Each wait checks the running count, so one round's callback cannot be taken for
        // another's.
        FeedbackManager.postFeedback(app, "galleryvault", "Nice app", "me@example.com", callback);
        waitFor("feedback", new Callable<Boolean>() {
            public Boolean call() {
                synchronized (results) {
                    return results.size() == 1;
                }
            }
        });
        assertEquals("ok", results.get(0));
        // The server records each request's form as a map from field name to value; get(0) is the
        // first request on that path.
        Map<String, String> form = server.received("/fineos-base-api/feedback/").get(0);
        assertEquals("Nice app", form.get("content"));
        assertEquals("me@example.com", form.get("contact"));
        assertTrue(form.get("head_info").contains(app.getPackageName()));

        server.fail("/fineos-base-api/feedback/", 500);
        FeedbackManager.postFeedback(app, "galleryvault", "Again", "", callback);
        waitFor("error answer", new Callable<Boolean>() {
            public Boolean call() {
                synchronized (results) {
                    return results.size() == 2;
                }
            }
        });
        assertEquals("failed", results.get(1));

        // With the server stopped the request cannot connect at all, a failure path apart from an
        // error status.
        server.stop();
        FeedbackManager.postFeedback(app, "galleryvault", "Again", "", callback);
        waitFor("failure", new Callable<Boolean>() {
            public Boolean call() {
                synchronized (results) {
                    return results.size() == 3;
                }
            }
        });
        assertEquals("failed", results.get(2));
    }

    @Test
    public void collectedDataIsStoredAndUploadedOnItsSchedule() throws Exception {
        CollectPresenterImpl presenter = new CollectPresenterImpl(app);
        // The first upload sends device data; it must also clear the first-activation flag, stamp
        // the base data date and remove the uploaded device rows from the collection source.
        presenter.uploadCollectData();
        waitFor("device upload", received("/datacollector/upload/", 1));
        Map<String, String> device = server.received("/datacollector/upload/").get(0);
        assertEquals(CollectOperateExecutor.TYPE_DEVICE, device.get("type"));
        assertTrue(device.get("data").contains(app.getPackageName()));
        assertFalse(VaultSP.getIsFirstActivate(app));
        assertTrue(VaultSP.getUploadBaseDataDate(app) > 0);
        waitFor("uploaded rows removed", new Callable<Boolean>() {
            public Boolean call() {
                return CenterConfig.getCollectionSource().query(CollectOperateExecutor.TYPE_DEVICE).isEmpty();
            }
        });

        // Two more uploads bring the running total to 3.
        presenter.uploadCollectData();
        presenter.uploadUserActionInfo();
        waitFor("user action uploads", received("/datacollector/upload/", 3));
        assertTrue(VaultSP.getUploadUseActionTime(app) > 0);

        // Moves the last base data upload 4 days back (4*24*3600*1000 = 345,600,000 ms), which is
        // expected to make the next run include the app list.
        VaultSP.setUploadBaseDataDate(app, System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
        presenter.uploadCollectData();
        waitFor("app list upload", received("/datacollector/upload/", 5));
        List<String> types = new ArrayList<String>();
        for (Map<String, String> form : server.received("/datacollector/upload/")) {
            types.add(form.get("type"));
        }
        assertTrue(types.contains(CollectOperateExecutor.TYPE_APP));
        assertEquals(1, count(types, "user_action"));
        assertEquals(2, count(types, CollectOperateExecutor.TYPE_DEVICE));
    }

    /**
     * Number of entries equal to value; 0 for an empty list.
     */
    private static int count(List<String> list, String value) {
        int n = 0;
        for (String s : list) {
            n += s.equals(value) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void newsCardIsPulledShownVotedAndOpened() throws Exception {
        NewsBean bean = new NewsBean();
        bean.contentId = "33";
        bean.title = "Keep it private";
        bean.summary = "Five tips";
        bean.webUrl = "http://news.example/33.html";
        // The vote below must raise this count from 190 to 191, both on screen and in what the
        // server holds.
        bean.upCount = 190;
        server.put("/GalleryVault/news/card", new Gson().toJson(bean));

        NewsUtils.observableNewsBean(app);
        waitFor("news pulled", new Callable<Boolean>() {
            public Boolean call() {
                return NewsUtils.hasNews(app);
            }
        });
        NewsMsgFactory factory = new NewsMsgFactory();
        assertTrue(factory.hasHomeMsg(app));
        assertTrue(new File(app.getCacheDir(), "news").list().length > 1);

        final List<String> calls = new ArrayList<String>();
        // A plain Activity hosts the card; the callback records remove, ignore and open calls by
        // name.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        HomeMsgLayout card = factory.createHomeMsgLayout(home, new FrameLayout(home));
        HomeItem<HomeMsg> item = new HomeItem<HomeMsg>(1);
        item.setViewData(factory.getHomeMsg());
        card.bindAdapterCallBack(new HomeAdapterCallBack() {
            public void requreUpdateAdapter() {
            }

            public void requreUpdateItem(HomeItem homeItem, int position) {
            }

            public void requreRemoveItem(HomeItem homeItem, int position) {
                calls.add("remove");
            }

            public void ignoreHomeMsg(Context context, HomeMsg msg) {
                calls.add("ignore");
            }

            public void openHomeMsg(Context context, HomeMsg msg) {
                calls.add("open " + msg.getMsgType());
            }
        });
        // Binding at position 1 and then updateLayoutUI fills the card from the pulled news.
        card.bindAdapterData(item, 1);
        card.updateLayoutUI();
        assertEquals("Keep it private", ((TextView) card.findViewById(R.id.home_msg_news_title)).getText().toString());

        View up = card.findViewById(R.id.home_msg_news_up);
        // A vote is expected to update the shown count, report an open through the callback, store
        // the last custom action and send an "up" action to the server.
        up.performClick();
        assertEquals("191", ((TextView) up).getText().toString());
        assertEquals("open 1012", calls.get(0));
        assertEquals(1, NewsUtils.getLastCustomAction(app));
        waitFor("action counted", received("/GalleryVault/news/action", 1));
        assertEquals("up", server.received("/GalleryVault/news/action").get(0).get("customAction"));
        // held returns the server's current answer for the card, so the vote must have been
        // written back there.
        assertTrue(server.held("/GalleryVault/news/card").contains("\"upCount\":191"));

        // Clicking the title opens NewsWebActivity; building that activity from the started intent
        // shows its WebView loading the article URL.
        card.findViewById(R.id.home_msg_news_title).performClick();
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsWebActivity.class.getName(), article.getComponent().getClassName());
        NewsWebActivity web = Robolectric.buildActivity(NewsWebActivity.class, article).setup().get();
        assertEquals(bean.webUrl, shadowOf((android.webkit.WebView) web.findViewById(R.id.news_webview)).getLastLoadedUrl());
    }

    @Test
    public void adSdkJarIsCopiedOnceAndRemovedForANewerSdk() {
        // External storage must read as mounted for the jar copy.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(JarFileUtils.copyJarToApp(app, new ByteArrayInputStream(new byte[40000])));
        File jar = JarFileUtils.getPrivateFile(app);
        assertEquals(40000, jar.length());
        assertTrue(JarFileUtils.checkSdkExists(app));
        // With no old version recorded, checkJar keeps the jar.
        JarFileUtils.checkJar(app);
        assertTrue(jar.exists());

        SharedPreferences prefs = app.getSharedPreferences("KmobAdpf", Context.MODE_PRIVATE);
        // Recording 1.0.0 under oldversion in the KmobAdpf preferences makes the next checkJar
        // delete the jar.
        prefs.edit().putString(JarFileUtils.oldversion, "1.0.0").commit();
        JarFileUtils.checkJar(app);
        assertFalse(jar.exists());
    }
}
