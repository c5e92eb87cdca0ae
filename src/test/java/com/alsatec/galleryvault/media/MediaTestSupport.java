/*
 * Prepares each media test with a media content provider under the "media" authority, a local
 * center server whose url is set as a system property, an empty vault database, a new EventBus
 * default instance and the camera folder, and records every ProcessEvent action in events. Helpers
 * write real JPEGs, add gallery rows or vault rows, query the images table and the gallery, pick
 * the file-service start out of the queue of started services and run it, and wait for work by
 * idling the main looper. A test clicks through a screen, hands the queued service intent to
 * runService, then calls await until the database, files or activity show the result.
 */
package com.alsatec.galleryvault.media;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.alsatec.center.CenterConfig;
import com.alsatec.center.server.LocalServer;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.data.PhotoDatabaseContext;
import com.alsatec.galleryvault.media.Photo.data.PrivacyImageDBHelper;
import com.alsatec.galleryvault.media.Photo.model.PhotoAlbumModel;
import com.alsatec.galleryvault.media.Photo.model.PhotoModel;
import com.alsatec.galleryvault.media.Photo.util.BitmapHelper;
import com.alsatec.galleryvault.media.message.MediaMsgUtil;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.util.ProcessEvent;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.utils.FileCryptor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import host.mediastore.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the media tests: the stand-in gallery and center server, a fresh vault database
 * and bus, real image files, and waiting for the background work.
 */
public abstract class MediaTestSupport {
    protected Application app;
    /**
     * Actions of ProcessEvents posted on the bus, in arrival order, plus "subscriber_exception"
     * whenever a subscriber threw; JUnit makes a new instance for each test, so the list starts
     * empty every time.
     */
    protected final List<String> events = new ArrayList<>();
    private LocalServer server;

    @Before
    public void setUpMedia() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(0);
        // The server's url reaches the code under test through this system property, which
        // tearDownMedia clears again.
        System.setProperty(CenterConfig.SERVER_SETTING, server.url());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Clearing the static field makes EventBus.getDefault build a new bus, so subscribers
        // registered by earlier tests get no events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // The old helper is closed before its field is cleared so its open database connection
        // does not stay on the file deleted below.
        PrivacyImageDBHelper helper = ReflectionHelpers.getStaticField(PrivacyImageDBHelper.class,
                "mPrivacyImageDBHelperInstance");
        if (helper != null) {
            helper.close();
        }
        ReflectionHelpers.setStaticField(PrivacyImageDBHelper.class, "mPrivacyImageDBHelperInstance", null);
        // These singletons are cleared so that no model object from an earlier test is reused.
        ReflectionHelpers.setStaticField(PhotoModel.class, "instance", null);
        ReflectionHelpers.setStaticField(PhotoAlbumModel.class, "instance", null);
        // Deleting images.db gives each test an empty vault table; rows() and column() reopen it
        // through PrivacyImageDBHelper.
        SQLiteDatabase.deleteDatabase(new File(PhotoDatabaseContext.BASE_PATH, "images.db"));
        MediaMsgUtil.release();
        MediaMsgUtil.matchedMsg = null;
        new File(MediaUtils.CAMERA_DIR).mkdirs();
        // Registration comes last, after the reset above, so this object subscribes to the new
        // default bus and not a discarded one.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDownMedia() {
        EventBus.getDefault().unregister(this);
        System.clearProperty(CenterConfig.SERVER_SETTING);
        server.stop();
    }

    @Subscribe
    public void onProcessEvent(ProcessEvent event) {
        events.add(event.action);
    }

    /**
     * EventBus posts this event when a subscriber method throws; recording it lets tests assert
     * that none did.
     */
    @Subscribe
    public void onSubscriberException(SubscriberExceptionEvent event) {
        events.add("subscriber_exception");
    }

    protected static File file(String relative) {
        return new File(Environment.getExternalStorageDirectory(), relative);
    }

    /** A real JPEG of the given size. */
    protected static File image(File f, int width, int height) throws Exception {
        // Parent folders are made first because ImageIO.write does not create them; the new
        // TYPE_INT_RGB image has all pixels black.
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** A photo in the stand-in gallery. */
    protected File galleryPhoto(String relative) throws Exception {
        File f = image(file(relative), 300, 200);
        ContentValues values = new ContentValues();
        // Only the file path goes into the row; galleryCount later matches rows by this same DATA
        // value.
        values.put(MediaStore.Images.Media.DATA, f.getPath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return f;
    }

    /** A photo already in the vault: its encrypted file and its row (with its new id). */
    protected PrivacyPhoto hiddenPhoto(String source, String bucket, int albumId) throws Exception {
        File hidden = image(file(".GalleryVault/.photo/" + FileCryptor.getFileRandomString(16)), 300, 200);
        PrivacyPhoto photo = new PrivacyPhoto();
        // The thumbnail is read before encryptFile runs, while the file at this path is still a
        // plain JPEG.
        photo.setThumbnailData(BitmapHelper.getImageBlobData(hidden.getPath()));
        // The test stops here unless encryptFile returns 0.
        assertEquals(0, FileCryptor.encryptFile(hidden.getPath(), null));
        photo.setSourcePath(file(source).getPath());
        photo.setPrivacyPath(hidden.getPath());
        // The title is the source's last name part, for example "a.jpg" for "DCIM/Camera/a.jpg".
        photo.setTitle(new File(source).getName());
        photo.setMimeType("image/jpeg");
        photo.setDateAdded(String.valueOf(System.currentTimeMillis()));
        photo.setStorageType(StorageUtils.getStorageType(hidden.getPath()));
        photo.setBucketName(bucket);
        photo.setAlbumId(albumId);
        PhotoModel.getInstance(app).savePhotoToDb(Collections.singletonList(photo));
        // The saved row is taken to be the one with the largest _id, which holds as long as each
        // insert gets a larger id than the rows before it.
        Cursor c = db().rawQuery("SELECT max(_id) FROM images", null);
        c.moveToFirst();
        photo.setId(c.getInt(0));
        c.close();
        return photo;
    }

    protected SQLiteDatabase db() {
        return PrivacyImageDBHelper.getInstance(app).getReadableDatabase();
    }

    protected int rows(String where) {
        // The caller's text is used as the WHERE clause; tests pass "1" to match every row.
        Cursor c = db().rawQuery("SELECT _id FROM images WHERE " + where, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    protected String column(String column, String where) {
        Cursor c = db().rawQuery("SELECT " + column + " FROM images WHERE " + where, null);
        // Returns the first matching row's value, or null when no row matches; with "1" as the
        // clause that is the first row of the table.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    protected int galleryCount(String path) {
        // Counts gallery rows whose DATA equals the path exactly, so a file added by galleryPhoto
        // counts once and a removed row counts zero.
        Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The next file-service start with this action (other started services are skipped). */
    protected Intent nextService(String action) {
        Intent intent;
        // Every intent taken here is consumed, including those of other services, so a later call
        // only sees starts queued after the one returned.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && FileProcesseService.class.getName().equals(intent.getComponent().getClassName())) {
                // The first FileProcesseService start must carry the action; one with another
                // action fails the test rather than being skipped.
                assertEquals(action, intent.getAction());
                return intent;
            }
        }
        // Reached when the queue empties with no FileProcesseService start.
        fail("no " + action);
        return null;
    }

    protected void runService(Intent intent) {
        assertNotNull(intent);
        // onStartCommand runs here on the test thread with flags 0 and start id 1; whatever the
        // service leaves running afterwards is what the caller's following await waits for.
        Robolectric.buildService(FileProcesseService.class, intent).create().startCommand(0, 1);
    }

    /** Presses OK on the latest dialog. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the main-thread tasks the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; background Rx work runs meanwhile. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Ten-second limit in wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round advances the main looper's clock by 20 ms and runs the tasks due in that
            // time, so delayed posts fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked before the deadline, so a condition met in the last round
            // still passes.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The real-time sleep gives background threads time, since idling the looper only runs
            // main-thread tasks.
            Thread.sleep(20);
        }
    }
}
