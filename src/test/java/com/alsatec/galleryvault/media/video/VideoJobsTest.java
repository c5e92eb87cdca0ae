/*
 * Drives the video vault end to end through its activities and FileProcesseService, with
 * MediaStoreProvider registered under the "media" authority acting as the device gallery. setUp
 * clears the static singletons (the EventBus default, the database helper, VideoModel) through
 * reflection and deletes the database file. Each test therefore starts with no vault rows. Tests
 * seed files and rows with the helpers, click through the screens, then take the service Intent a
 * screen started and run it themselves. Robolectric does not run started services on its own, so
 * this step is required. Results are polled with await until the database, the files and the views
 * reach the expected state.
 */
package com.alsatec.galleryvault.media.video;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.FileProcesseService;
import com.alsatec.galleryvault.media.PrivacyAlbumActivity;
import com.alsatec.galleryvault.media.PrivacyMediaActivity;
import com.alsatec.galleryvault.media.SelectMediaActivity;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.data.PrivacyVideoDBHelper;
import com.alsatec.galleryvault.media.video.data.VideoDatabaseContext;
import com.alsatec.galleryvault.media.video.model.VideoModel;
import com.alsatec.galleryvault.media.video.videoplayer.VideoPlayActivity;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.galleryvault.util.ProcessEvent;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.utils.FileCryptor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import host.mediastore.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs V1-V5: hide, browse, delete, play and hide-a-folder, through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    private Application app;
    /**
     * Filled by onSubscriberException whenever EventBus reports that a subscriber method threw.
     * playFromPagerAndEncryptAgain requires it to stay empty.
     */
    private final List<SubscriberExceptionEvent> subscriberErrors = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Routes every MediaStore.Video.Media URI to this provider, so the screens' queries and
        // deletes reach a real table.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // singletons of earlier tests: a fresh bus, model and database
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // The old helper is closed before its field is cleared, so its open connection is released
        // before the database file is deleted.
        PrivacyVideoDBHelper helper = ReflectionHelpers.getStaticField(PrivacyVideoDBHelper.class,
                "mPrivacyVideoDBHelperInstance");
        if (helper != null) {
            helper.close();
        }
        ReflectionHelpers.setStaticField(PrivacyVideoDBHelper.class, "mPrivacyVideoDBHelperInstance", null);
        ReflectionHelpers.setStaticField(VideoModel.class, "instance", null);
        // SQLiteDatabase.deleteDatabase removes the file together with its journal side files.
        // Without this, rows from an earlier test would show up in the next one.
        SQLiteDatabase.deleteDatabase(new File(VideoDatabaseContext.BASE_PATH, PrivacyVideoDBHelper.DBNAME));
        // Registration happens after the bus reset, so the test listens on the same default
        // instance the app code will create and use.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Pairs with the registration in setUp so the bus stops holding this test instance.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSubscriberException(SubscriberExceptionEvent event) {
        // EventBus posts a SubscriberExceptionEvent when a subscriber throws, instead of passing
        // the exception to the poster.
        subscriberErrors.add(event);
    }

    /** V1: a picked video becomes a new vault row (an earlier one keeps its row), titled, encrypted, gone from the gallery. */
    @Test
    public void hidePickedVideo() throws Exception {
        // The earlier vault row must keep its own row even though its _id matches the new gallery
        // entry's id.
        PrivacyVideo earlier = hiddenVideo("DCIM/Camera/old.mp4", null);
        File source = sourceVideo("DCIM/Camera/clip.mp4");
        insertIntoGallery(source); // media store _id 1, the same as the earlier vault row's

        // The picker loads the gallery asynchronously, so the wait below requires both one adapter
        // item and one laid-out child before clicking.
        final ActivityController<SelectMediaActivity> picker = Robolectric.buildActivity(SelectMediaActivity.class,
                new Intent().putExtra("fragment_id", 2).putExtra("enter_from", "enter_video")).setup();
        final RecyclerView list = (RecyclerView) picker.get().findViewById(R.id.recycler_view);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1;
            }
        });
        list.getChildAt(0).performClick();
        ProcessEvent failed = new ProcessEvent(); // a failed try leaves nothing selected
        failed.action = "show_error";
        EventBus.getDefault().post(failed);
        // Runs the posted "show_error" event on the main looper, and any delayed work within 100
        // ms, before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Selects the video again, since the failed try cleared the selection.
        list.getChildAt(0).performClick();
        picker.get().findViewById(R.id.media_bottom_ok).performClick();
        // Pressing OK only starts the service; the test takes that start and runs it, asserting
        // its action is "action_encrypt".
        runService(nextFileService(), "action_encrypt");
        // Two rows (the earlier one and the new one) and no gallery entry mean the video was both
        // recorded and removed from the media store.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rowCount() == 2 && galleryCount() == 0;
            }
        });

        // Excluding the earlier row's id leaves only the newly hidden video in the cursor.
        Cursor c = db().query("videos", new String[]{"title", "private_path", "bucket_name"},
                "_id != ?", new String[]{String.valueOf(earlier.getId())}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("clip.mp4", c.getString(0));
        // The stored private_path is turned into a full file path through StorageUtils before the
        // encryption check.
        File hidden = new File(StorageUtils.getFullPathByType(app, c.getString(1), 0));
        // A video hidden from the picker is stored without an album, so bucket_name is null.
        assertTrue(c.isNull(2));
        c.close();
        assertTrue(FileCryptor.isEncrypted(hidden.getPath()));
        assertFalse(source.exists());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return picker.get().isFinishing();
            }
        });
    }

    /** V1: when the gallery refuses to drop its row, the video is still hidden and the work ends. */
    @Test
    public void hideVideoWhenTheGalleryRefusesTheDelete() throws Exception {
        // Re-registers the "media" authority with RefusingStore, whose delete throws
        // SecurityException, while insert and query still work.
        Robolectric.setupContentProvider(RefusingStore.class, "media");
        File source = sourceVideo("DCIM/Camera/clip.mp4");
        insertIntoGallery(source);
        ArrayList<PrivacyVideo> videos = new ArrayList<>(Collections.singletonList(
                MediaUtils.buildVideoFromUri(app, Uri.fromFile(source))));
        // Starts the service directly with a list built from the file's Uri, skipping the screens;
        // the test only needs to see what happens after the delete is refused.
        final FileProcesseService service = Robolectric.buildService(FileProcesseService.class,
                new Intent(app, FileProcesseService.class).setAction("action_encrypt").putExtra("process_type", 101)
                        .putParcelableArrayListExtra("data_list", videos)).create().startCommand(0, 1).get();
        // isStoppedBySelf turns true once the service calls stopSelf, which shows the work ended
        // despite the exception.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        // The vault row is still saved and the source file is gone, even though the gallery entry
        // could not be deleted.
        assertEquals(1, rowCount());
        assertFalse(source.exists());
    }

    /** V2: the list tab shows the vault videos, the album tab the albums, and a tap opens one. */
    @Test
    public void browseListAndAlbums() throws Exception {
        // One video with no bucket and one in "Camera".
        hiddenVideo("Movies/a.mp4", null);
        hiddenVideo("DCIM/Camera/b.mp4", "Camera");
        ActivityController<PrivacyMediaActivity> vault = Robolectric.buildActivity(PrivacyMediaActivity.class,
                new Intent().putExtra("fragment_id", 2)).setup();
        final RecyclerView list = (RecyclerView) vault.get().findViewById(R.id.recycler_view);
        final RecyclerView albums = (RecyclerView) vault.get().findViewById(R.id.rv_list);
        // With these two rows, the list tab is expected to hold one item and the album tab one
        // album, which must also be laid out before it can be tapped.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1 && albums.getAdapter().getItemCount() == 1
                        && albums.getChildCount() == 1;
            }
        });
        albums.getChildAt(0).findViewById(R.id.privacy_album_photo_cover).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyAlbumActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(101, open.getIntExtra("fragment_type", 0));
        assertEquals("Camera", open.getStringExtra("album_name"));
        // The album path is the source's folder relative to external storage: "DCIM/Camera/b.mp4"
        // gives "DCIM/Camera".
        assertEquals("DCIM/Camera", open.getStringExtra("album_path"));
    }

    /** V2: a vault video whose source path has no extension is listed with the others. */
    @Test
    public void listShowsAVideoWithNoExtension() throws Exception {
        hiddenVideo("Movies/a.mp4", null);
        // hiddenVideo swaps dots for underscores, so the hidden files are named "a_mp4" and "b";
        // only the source of "b" lacks an extension.
        hiddenVideo("Movies/b", null);
        ActivityController<PrivacyMediaActivity> vault = Robolectric.buildActivity(PrivacyMediaActivity.class,
                new Intent().putExtra("fragment_id", 2)).setup();
        final RecyclerView list = (RecyclerView) vault.get().findViewById(R.id.recycler_view);
        // Both rows must be listed, including the one whose source has no extension.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
    }

    /** V2: a vault of an older version (no bucket_name, no storage_type) keeps its rows and takes new videos. */
    @Test
    public void olderVaultIsUpgraded() throws Exception {
        // The database is created at the helper's own path before the helper opens it, so the
        // helper finds this file instead of making a new one.
        File path = new File(VideoDatabaseContext.BASE_PATH, PrivacyVideoDBHelper.DBNAME);
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // The table has none of the bucket_name or storage_type columns that the current code
        // writes.
        old.execSQL("create table videos(_id integer primary key autoincrement, source_path text not null, private_path text,"
                + " title text, display_name text, mimetype text, size text, durations text, thumbnail_data BLOB)");
        old.execSQL("insert into videos(source_path, title) values('/sdcard/Movies/a.mp4', 'a.mp4')");
        // Marks the file with schema version 2, the older version the helper is expected to find
        // and upgrade.
        old.setVersion(2);
        old.close();
        // Saving a new video writes bucket_name and storage_type, so it only succeeds once the old
        // table has been upgraded.
        hiddenVideo("Movies/b.mp4", null);
        // Two rows mean the old row survived the upgrade and the new one was added.
        assertEquals(2, rowCount());
    }

    /** V3: select a video in the list, delete it: its file and row are gone, the list is empty. */
    @Test
    public void deleteFromList() throws Exception {
        PrivacyVideo video = hiddenVideo("Movies/a.mp4", null);
        ActivityController<PrivacyMediaActivity> vault = Robolectric.buildActivity(PrivacyMediaActivity.class,
                new Intent().putExtra("fragment_id", 2)).setup();
        final RecyclerView list = (RecyclerView) vault.get().findViewById(R.id.recycler_view);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        // A long click puts the list into selection mode with this video selected.
        list.getChildAt(0).performLongClick();
        vault.get().findViewById(R.id.media_bottom_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's confirm button posted, so the service start is recorded
        // before nextFileService looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        runService(nextFileService(), "action_delete");
        final View empty = vault.get().findViewById(R.id.tv_empty);
        // The empty view only turns visible after the list reloads from the now empty table.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rowCount() == 0 && empty.getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(new File(video.getPrivacyPath()).exists());
    }

    /** V3: share a selected video (a plain copy goes to the chooser), then restore it to GalleryVaultVideos. */
    @Test
    public void shareThenRestoreFromList() throws Exception {
        PrivacyVideo video = hiddenVideo("Movies/a.mp4", null);
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.chat";
        target.activityInfo.name = "com.example.chat.Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("video/*"), target);
        final ActivityController<PrivacyMediaActivity> vault = Robolectric.buildActivity(PrivacyMediaActivity.class,
                new Intent().putExtra("fragment_id", 2)).setup();
        final RecyclerView list = (RecyclerView) vault.get().findViewById(R.id.recycler_view);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        list.getChildAt(0).performLongClick();
        vault.get().findViewById(R.id.media_bottom_share).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-slot array lets the anonymous Callable hand the started Intent back to the test.
        final Intent[] chooser = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                chooser[0] = shadowOf(vault.get()).getNextStartedActivity();
                return chooser[0] != null;
            }
        });
        // The chooser wraps the real send Intent in EXTRA_INTENT, and the shared file's Uri is in
        // that Intent's EXTRA_STREAM.
        Uri stream = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file is a decrypted copy next to the hidden file, named with ".mp4" added,
        // for example ".../a_mp4.mp4". The hidden file itself stays encrypted.
        assertEquals(video.getPrivacyPath() + ".mp4", stream.getPath());
        assertFalse(FileCryptor.isEncrypted(stream.getPath()));

        // Selects the video again for the restore step.
        list.getChildAt(0).performLongClick();
        vault.get().findViewById(R.id.media_bottom_show).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runService(nextFileService(), "action_decrypt");
        // The restore target is GalleryVaultVideos under external storage, keeping the display
        // name "a.mp4".
        final File restored = file("GalleryVaultVideos/a.mp4");
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The row disappears once the file is restored.
                return restored.exists() && rowCount() == 0;
            }
        });
        assertFalse(FileCryptor.isEncrypted(restored.getPath()));
    }

    /** V4: play from the pager (twice), the player gets the decrypted file; closing the pager encrypts it once, and the picker survives that completion. */
    @Test
    public void playFromPagerAndEncryptAgain() throws Exception {
        PrivacyVideo video = hiddenVideo("Movies/a.mp4", null);
        // The pager is opened on position 0, the only hidden video.
        ActivityController<VideoPageActivity> pager = Robolectric.buildActivity(VideoPageActivity.class,
                new Intent().putExtra("position", 0)).setup();
        final ViewPager viewPager = (ViewPager) pager.get().findViewById(R.id.viewpager_photo_page);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return viewPager.getChildCount() == 1;
            }
        });
        View play = viewPager.getChildAt(0).findViewById(R.id.video_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        // Play decrypts in place and then starts the player; decryption takes time, so the started
        // Intent is polled for.
        play.performClick();
        final Intent[] player = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                player[0] = shadowOf(app).getNextStartedActivity();
                return player[0] != null;
            }
        });
        assertEquals(VideoPlayActivity.class.getName(), player[0].getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(video.getPrivacyPath())), player[0].getData());
        assertEquals("video/*", player[0].getType());
        assertFalse(FileCryptor.isEncrypted(video.getPrivacyPath()));
        // Runs the player through to destroy, so the second play below starts from a closed
        // player.
        Robolectric.buildActivity(VideoPlayActivity.class, player[0]).setup().pause().stop().destroy();
        // A second play of the already decrypted file must also start the player.
        play.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).getNextStartedActivity() != null;
            }
        });

        // Closing the pager starts the re-encrypt service. It carries plain path strings under
        // "data_list", not parcelled videos, and must list this one path only once.
        pager.pause().stop().destroy();
        Intent encrypt = nextFileService();
        assertEquals(Collections.singletonList(video.getPrivacyPath()), encrypt.getStringArrayListExtra("data_list"));
        // The picker is opened before the re-encrypt finishes, so the test can check that this
        // completion does not close it.
        ActivityController<SelectMediaActivity> picker = Robolectric.buildActivity(SelectMediaActivity.class,
                new Intent().putExtra("fragment_id", 2).putExtra("enter_from", "enter_video")).setup();
        runService(encrypt, "action_encrypt_play");
        final String path = video.getPrivacyPath();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return FileCryptor.isEncrypted(path);
            }
        });
        // Delivers any events posted when the service finished before checking for subscriber
        // errors.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(subscriberErrors.isEmpty());
        assertFalse(picker.get().isFinishing());
    }

    /** V5: a device folder with one video opens with it selected, and OK hides it into its album. */
    @Test
    public void hideFolderWithOneVideo() throws Exception {
        // The folder name contains spaces, and its last segment becomes the album name.
        insertIntoGallery(sourceVideo("WhatsApp/Media/WhatsApp Video/v.mp4"));
        // The album path ends with a slash, unlike the paths built elsewhere.
        ActivityController<AlbumVideoActivity> folder = Robolectric.buildActivity(AlbumVideoActivity.class,
                new Intent().putExtra("album_path", "WhatsApp/Media/WhatsApp Video/")).setup();
        final RecyclerView list = (RecyclerView) folder.get().findViewById(R.id.recycler_view);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        // A visible choose icon shows the only video in the folder opened already selected.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.choose_icon).getVisibility());
        // The selection bar's background must use the theme's toolbar color.
        assertEquals(ThemeUtils.getTheme(app).getToolBarBgColor(),
                ((ColorDrawable) folder.get().findViewById(R.id.layout_selection_bar).getBackground()).getColor());
        folder.get().findViewById(R.id.media_bottom_ok).performClick();
        Intent service = nextFileService();
        assertNotNull(service);
        // "video_album" marks this start as a folder hide rather than a picker hide.
        assertEquals("video_album", service.getStringExtra("process_extra"));
        runService(service, "action_encrypt");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rowCount() == 1;
            }
        });
        Cursor c = db().query("videos", new String[]{"bucket_name"}, null, null, null, null, null);
        c.moveToFirst();
        // The album name is the folder's last segment, without the trailing slash.
        assertEquals("WhatsApp Video", c.getString(0));
        c.close();
    }

    // ---- helpers

    /** The stand-in gallery, refusing deletes as a device does without the right to write. */
    public static class RefusingStore extends MediaStoreProvider {
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Every delete fails the way a device without write access reports it, while the rest
            // of the provider behaves normally.
            throw new SecurityException("no write access");
        }
    }

    private File file(String relative) {
        return new File(Environment.getExternalStorageDirectory(), relative);
    }

    /**
     * Parent folders are created first. The 4096 zero bytes match the size hiddenVideo records.
     */
    private File sourceVideo(String relative) throws Exception {
        File f = file(relative);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[4096]);
        out.close();
        return f;
    }

    private void insertIntoGallery(File f) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, f.getPath());
        // A gallery row needs only the file path and a duration (61000 ms) for these tests.
        values.put(MediaStore.Video.Media.DURATION, 61000);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** A video already in the vault: an encrypted file and its row (its new id is set on it). */
    private PrivacyVideo hiddenVideo(String source, String bucket) throws Exception {
        // The hidden file sits under .GalleryVault/.video, named after the source with dots
        // replaced: "clip.mp4" becomes "clip_mp4".
        File hidden = sourceVideo(".GalleryVault/.video/" + new File(source).getName().replace(".", "_"));
        // The test requires encryptFile to return 0 before the row is saved.
        assertEquals(0, FileCryptor.encryptFile(hidden.getPath(), null));
        PrivacyVideo video = new PrivacyVideo();
        video.setSourcePath(file(source).getPath());
        video.setPrivacyPath(hidden.getPath());
        video.setDisplayName(new File(source).getName());
        video.setTitle(video.getDisplayName());
        video.setMimeType("video/mp4");
        video.setSize(4096);
        video.setDurations(61000);
        video.setThumbnailData(new byte[0]);
        // The storage type is computed from the hidden path, as the app does for real files.
        video.setStorageType(StorageUtils.getStorageType(hidden.getPath()));
        video.setBucketName(bucket);
        VideoModel.getInstance(app).saveVideoToDb(Collections.singletonList(video));
        // Rows are saved one at a time, so the largest _id belongs to the row just saved. That id
        // is set on the returned object so tests can tell rows apart.
        Cursor c = db().query("videos", new String[]{"max(_id)"}, null, null, null, null, null);
        c.moveToFirst();
        video.setId(c.getInt(0));
        c.close();
        return video;
    }

    private SQLiteDatabase db() {
        // Goes through the helper singleton, which setUp cleared, so each test reopens the
        // database that test created.
        return PrivacyVideoDBHelper.getInstance(app).getReadableDatabase();
    }

    private int rowCount() {
        Cursor c = db().query("videos", null, null, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private int galleryCount() {
        // Counts the gallery rows the provider still holds for external videos.
        Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The next start of FileProcesseService (screens also start the app-lock service). */
    private Intent nextFileService() {
        Intent intent;
        // Each getNextStartedService call takes one start off the queue, so non-matching starts
        // are dropped while searching. The method returns null when no FileProcesseService start
        // is left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && FileProcesseService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private void runService(Intent intent, String action) {
        assertNotNull(intent);
        assertEquals(action, intent.getAction());
        // Runs the service with flags 0 and start id 1; work it hands to background threads goes
        // on after this returns.
        Robolectric.buildService(FileProcesseService.class, intent).create().startCommand(0, 1);
    }

    /** Idles the main looper (and its clock) until the condition holds; background Rx work runs meanwhile. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The wait gives up after 10 seconds of wall time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs main-looper tasks due within the next 20 ms and advances its clock, so posted
            // and delayed UI work fires.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out");
            }
            // A real sleep gives background threads time to finish the work the condition depends
            // on.
            Thread.sleep(20);
        }
    }
}
