/*
 * Runs the photo vault's screens under Robolectric: each test seeds the gallery with galleryPhoto
 * or the vault with hiddenPhoto, builds activities with ActivityController and clicks their views,
 * and where a screen starts FileProcesseService it takes that intent with nextService and runs it
 * with runService. Results are then awaited and checked in the images table, on disk, in the
 * gallery provider, in activity state and in the ProcessEvent actions collected by
 * MediaTestSupport. Lists that load in the background are waited on with awaitChildren, which
 * needs the adapter count and the laid-out child count to both reach the expected number. Results
 * passed between screens are fed back by hand with receiveResult.
 */
package com.alsatec.galleryvault.media.Photo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.MediaTestSupport;
import com.alsatec.galleryvault.media.PrivacyAlbumActivity;
import com.alsatec.galleryvault.media.PrivacyMediaActivity;
import com.alsatec.galleryvault.media.SelectMediaActivity;
import com.alsatec.galleryvault.media.Photo.adapter.SelectPhotoListAdapter;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.data.PhotoDatabaseContext;
import com.alsatec.galleryvault.media.Photo.data.PrivacyImageDBHelper;
import com.alsatec.galleryvault.media.Photo.fragment.SelectPhotoFragment;
import com.alsatec.galleryvault.media.Photo.model.PhotoModel;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.util.PrivacySourceDecoder;
import com.alsatec.galleryvault.media.video.VideoJobsTest;
import com.alsatec.galleryvault.util.ProcessEvent;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.utils.FileCryptor;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photo vault jobs M1-M8 through the vault screens, with real files in the stand-in gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest extends MediaTestSupport {

    /** M1: a photo picked for home album 5 is encrypted into the vault, leaves the gallery, the picker closes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hidePickedPhotoIntoAHomeAlbum() throws Exception {
        // Two gallery photos are added but only one is picked, so kept shows that the job touches
        // just the selection.
        File kept = galleryPhoto("DCIM/Camera/a.jpg");
        File picked = galleryPhoto("DCIM/Camera/b.jpg");
        // view_id 5 names the home album; it must come back as from_view on the service intent and
        // as album_id in the row.
        final ActivityController<SelectMediaActivity> picker = Robolectric.buildActivity(SelectMediaActivity.class,
                new Intent().putExtra("fragment_id", 1).putExtra("enter_from", "enter_photo").putExtra("view_id", 5)).setup();
        RecyclerView list = awaitChildren((RecyclerView) picker.get().findViewById(R.id.recycler_view), 2);
        // The first tile holds b.jpg, as the title check below requires.
        list.getChildAt(0).findViewById(R.id.item_image_view).performClick();
        picker.get().findViewById(R.id.media_bottom_ok).performClick();
        Intent service = nextService("action_encrypt");
        assertEquals(5, service.getIntExtra("from_view", 0));
        runService(service);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return picker.get().isFinishing();
            }
        });
        // A pick from the picker carries no bucket name, and the row must hold a thumbnail.
        assertEquals(1, rows("album_id = 5 AND bucketname IS NULL AND thumbnail_data IS NOT NULL"));
        // With "1" as the WHERE clause this reads the only row; the stored title is "b", the file
        // name without ".jpg".
        assertEquals("b", column("title", "1"));
        // The picked file must be gone from disk and from the gallery while the other photo keeps
        // its gallery row.
        assertFalse(picked.exists());
        assertEquals(0, galleryCount(picked.getPath()));
        assertEquals(1, galleryCount(kept.getPath()));
    }

    /** M1: a photo is hidden even when the gallery refuses to remove its row. */
    @Test
    public void hidePhotoWhenTheGalleryRefusesTheDelete() throws Exception {
        // Registers VideoJobsTest.RefusingStore under the same "media" authority in place of the
        // provider set up in setUpMedia; the gallery photo below is inserted into it.
        Robolectric.setupContentProvider(VideoJobsTest.RefusingStore.class, "media");
        File picked = galleryPhoto("DCIM/Camera/b.jpg");
        final ActivityController<SelectMediaActivity> picker = Robolectric.buildActivity(SelectMediaActivity.class,
                new Intent().putExtra("fragment_id", 1).putExtra("enter_from", "enter_photo")).setup();
        awaitChildren((RecyclerView) picker.get().findViewById(R.id.recycler_view), 1)
                .getChildAt(0).findViewById(R.id.item_image_view).performClick();
        picker.get().findViewById(R.id.media_bottom_ok).performClick();
        runService(nextService("action_encrypt"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return picker.get().isFinishing();
            }
        });
        // One vault row and no source file on disk, even though the gallery row could not be
        // removed.
        assertEquals(1, rows("1"));
        assertFalse(picked.exists());
    }

    /** M1: the picker opens for a media type other than photo or video, and a long press on a photo reaches its listener. */
    @Test
    public void pickerOpensForAnotherTypeAndTakesLongPress() throws Exception {
        // A picker opened with fragment_id 3 only has to get through setup without throwing;
        // nothing else is checked on it.
        Robolectric.buildActivity(SelectMediaActivity.class, new Intent().putExtra("fragment_id", 3)).setup();
        galleryPhoto("DCIM/Camera/a.jpg");
        ActivityController<SelectMediaActivity> picker = Robolectric.buildActivity(SelectMediaActivity.class,
                new Intent().putExtra("fragment_id", 1).putExtra("enter_from", "enter_photo")).setup();
        RecyclerView list = awaitChildren((RecyclerView) picker.get().findViewById(R.id.recycler_view), 1);
        // A one-element array lets the anonymous listener write the position; -1 stays if the long
        // press never arrives.
        final int[] longPressed = {-1};
        ((SelectPhotoListAdapter) list.getAdapter()).setItemClickListener(new OnRvItemClickListener() {
            public void onRvItemClick(View view, int position) {
            }

            public void onRvItemLongClick(View view, int position) {
                longPressed[0] = position;
            }
        });
        // The long press must reach the replaced listener with position 0.
        list.getChildAt(0).findViewById(R.id.item_image_view).performLongClick();
        assertEquals(0, longPressed[0]);
    }

    /** M1: a reload with fewer gallery photos leaves the picker showing just those. */
    @Test
    public void pickerReloadWithFewerPhotos() throws Exception {
        File a = galleryPhoto("DCIM/Camera/a.jpg");
        galleryPhoto("DCIM/Camera/b.jpg");
        galleryPhoto("DCIM/Camera/c.jpg");
        ActivityController<SelectMediaActivity> picker = Robolectric.buildActivity(SelectMediaActivity.class,
                new Intent().putExtra("fragment_id", 1).putExtra("enter_from", "enter_photo")).setup();
        RecyclerView list = awaitChildren((RecyclerView) picker.get().findViewById(R.id.recycler_view), 3);
        ((SelectPhotoFragment) picker.get().getSupportFragmentManager().findFragmentById(R.id.fragment_content))
                .setPhotoData(new ArrayList<>(Collections.singletonList(a.getPath())));
        // After setPhotoData with a's path alone, both the adapter and the laid-out list must drop
        // from 3 to 1.
        awaitChildren(list, 1);
    }

    /** Photo decode: a JPEG whose EXIF orientation is 6 (turn 90 degrees) decodes from a stream, upright. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void decodeTurnedPhotoFromAStream() throws Exception {
        // The encoded JPEG of a 300 by 200 image, read back as bytes.
        byte[] jpeg = Files.readAllBytes(image(file("DCIM/Camera/r.jpg"), 300, 200).toPath());
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The segment goes right after the first two bytes of the encoded image, and the rest
        // follows unchanged.
        out.write(jpeg, 0, 2);
        out.write(exif);
        out.write(jpeg, 2, jpeg.length - 2);
        // Bounds of 1000 by 1000 are larger than both sides; the asserts expect the sides swapped,
        // 300 wide by 200 high becoming 200 wide by 300 high.
        Bitmap bitmap = new PrivacySourceDecoder(app).decodeStream(new ByteArrayInputStream(out.toByteArray()), 1000, 1000);
        assertNotNull(bitmap);
        assertEquals(200, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
    }

    /** M2: a home album's grid opens the pager on its own list, decrypted to show and encrypted again on close. */
    @Test
    public void browseHomeAlbumAndPageThrough() throws Exception {
        // Two photos in album 5 with one in album -1 between them; the grid for view_id 5 must
        // show only the two.
        PrivacyPhoto first = hiddenPhoto("DCIM/Camera/a.jpg", null, 5);
        hiddenPhoto("DCIM/Camera/b.jpg", null, -1);
        PrivacyPhoto second = hiddenPhoto("DCIM/Camera/c.jpg", null, 5);
        ActivityController<PrivacyMediaActivity> vault = Robolectric.buildActivity(PrivacyMediaActivity.class,
                new Intent().putExtra("fragment_id", 1).putExtra("view_id", 5)).setup();
        RecyclerView grid = awaitChildren((RecyclerView) vault.get().findViewById(R.id.recycler_view), 2);
        // Opens the second tile; the pager's counter must then read "2/2", position two of the
        // album's two photos rather than of all three.
        grid.getChildAt(1).performClick();
        Intent open = shadowOf(vault.get()).getNextStartedActivity();
        assertEquals(PhotoPageActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<PhotoPageActivity> pager = Robolectric.buildActivity(PhotoPageActivity.class, open).setup();
        final TextView title = (TextView) pager.get().findViewById(R.id.toolbar_title);
        final String path = first.getPrivacyPath();
        // Besides the counter, the wait needs first's vault file to be no longer encrypted.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "2/2".equals(title.getText().toString()) && !FileCryptor.isEncrypted(path);
            }
        });
        // One tap on the large photo must leave the toolbar visible.
        pager.get().findViewById(R.id.viewpager_photo_page).findViewById(R.id.image_view_big_photo).performClick();
        assertEquals(View.VISIBLE, pager.get().findViewById(R.id.photo_page_toolbar).getVisibility());
        // Closing the pager must queue a re-encrypt start whose data_list holds both album photos;
        // only containsAll is checked, so other paths may be in it too.
        pager.pause().stop().destroy();
        Intent encrypt = nextService("action_encrypt_play");
        assertTrue(encrypt.getStringArrayListExtra("data_list").containsAll(
                java.util.Arrays.asList(first.getPrivacyPath(), second.getPrivacyPath())));
        // A picker is opened before the job runs so that it is open when the job reports; it must
        // neither finish nor make a subscriber throw.
        ActivityController<SelectMediaActivity> picker = Robolectric.buildActivity(SelectMediaActivity.class,
                new Intent().putExtra("fragment_id", 1).putExtra("enter_from", "enter_photo")).setup();
        runService(encrypt);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return FileCryptor.isEncrypted(path);
            }
        });
        // Runs main-thread posts still queued once the file is encrypted again, so events from the
        // job are delivered before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains("subscriber_exception"));
        assertFalse(picker.get().isFinishing());
    }

    /** M2: a vault database of an older version keeps each photo's storage type when upgraded. */
    @Test
    public void upgradeKeepsTheStorageType() throws Exception {
        // The folder is made first because openOrCreateDatabase does not create missing parent
        // folders.
        new File(PhotoDatabaseContext.BASE_PATH).mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(PhotoDatabaseContext.BASE_PATH, "images.db"), null);
        // The table is created with the helper's own CREATE_IMAGE_TABLE text and given one row
        // with storage_type 10.
        old.execSQL((String) ReflectionHelpers.getStaticField(PrivacyImageDBHelper.class, "CREATE_IMAGE_TABLE"));
        old.execSQL("INSERT INTO images (source_path, private_path, storage_type) VALUES ('DCIM/a.jpg', '.GalleryVault/.photo/a', 10)");
        // Version 2 is stored in the file; setUpMedia deleted any earlier images.db, so this file
        // is the one the helper opens next.
        old.setVersion(2);
        old.close();
        // column() opens the database through PrivacyImageDBHelper, which is what runs its version
        // handling; the row must still read "10".
        assertEquals("10", column("storage_type", "1"));
    }

    /** M2: the check for plain files in the vault folder returns when the folder cannot be listed. */
    @Test
    public void encryptCheckWithAnUnlistableFolder() throws Exception {
        // A plain file is created at the vault photo folder's path, so the path exists but is not
        // a directory and File.listFiles on it returns null.
        File dir = new File(StorageUtils.getPrivatePhotoDir());
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile());
        // Passes as long as the check returns without throwing.
        PhotoModel.getInstance(app).checkFileEncrypted();
    }

    /** M2: the vault grid shows a photo whose source name has no extension beside one that has. */
    @Test
    public void gridShowsAPhotoWithNoExtension() throws Exception {
        hiddenPhoto("DCIM/Camera/a.jpg", null, -1);
        // The second source name "b" has no dot at all; both rows must still produce a tile.
        hiddenPhoto("DCIM/Camera/b", null, -1);
        ActivityController<PrivacyMediaActivity> vault = Robolectric.buildActivity(PrivacyMediaActivity.class,
                new Intent().putExtra("fragment_id", 1)).setup();
        awaitChildren((RecyclerView) vault.get().findViewById(R.id.recycler_view), 2);
    }

    /** M3: delete a photo selected in the grid: file and row gone, the grid shows the empty tip. */
    @Test
    public void deleteFromGrid() throws Exception {
        PrivacyPhoto photo = hiddenPhoto("DCIM/Camera/a.jpg", null, -1);
        ActivityController<PrivacyMediaActivity> vault = Robolectric.buildActivity(PrivacyMediaActivity.class,
                new Intent().putExtra("fragment_id", 1)).setup();
        RecyclerView grid = awaitChildren((RecyclerView) vault.get().findViewById(R.id.recycler_view), 1);
        // A long press on the only tile selects it, so the delete button acts on it.
        grid.getChildAt(0).performLongClick();
        vault.get().findViewById(R.id.media_bottom_delete).performClick();
        confirm();
        runService(nextService("action_delete"));
        final View empty = vault.get().findViewById(R.id.tv_empty);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // One condition needs both the empty images table and the visible empty tip, since
                // each changes only after the job runs.
                return rows("1") == 0 && empty.getVisibility() == View.VISIBLE;
            }
        });
        // The encrypted file itself must be deleted, not only its row.
        assertFalse(new File(photo.getPrivacyPath()).exists());
    }

    /** M4: restore from the pager into GalleryVaultPictures, numbered past a same-named file, scanned back into the gallery. */
    @Test
    public void restoreFromPager() throws Exception {
        hiddenPhoto("DCIM/Camera/a.jpg", null, -1);
        // A 10 by 10 file named a.jpg already sits in the restore folder, so the restored photo
        // cannot take that name.
        File clash = image(file("GalleryVaultPictures/a.jpg"), 10, 10);
        // The pager is built with no intent extras and must still list the single vault photo,
        // shown as "1/1".
        final ActivityController<PhotoPageActivity> pager = Robolectric.buildActivity(PhotoPageActivity.class).setup();
        final TextView title = (TextView) pager.get().findViewById(R.id.toolbar_title);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "1/1".equals(title.getText().toString());
            }
        });
        pager.get().findViewById(R.id.media_bottom_show).performClick();
        confirm();
        runService(nextService("action_decrypt"));
        // The expected name adds 1 before the extension: a.jpg is taken, so the restore becomes
        // a1.jpg.
        final File restored = file("GalleryVaultPictures/a1.jpg");
        await(new Callable<Boolean>() {
            public Boolean call() {
                // All three must hold together: the restored file exists, the images table is
                // empty and the pager is finishing.
                return restored.exists() && rows("1") == 0 && pager.get().isFinishing();
            }
        });
        // The restored file is plain, the clashing file is left in place, and the gallery has one
        // row for the new path.
        assertFalse(FileCryptor.isEncrypted(restored.getPath()));
        assertTrue(clash.exists());
        assertEquals(1, galleryCount(restored.getPath()));
    }

    /** M5: share a selected photo: first-time tip, a decrypted copy goes to the chooser, the app is not relocked. */
    @Test
    public void shareFromGrid() throws Exception {
        PrivacyPhoto photo = hiddenPhoto("DCIM/Camera/a.jpg", null, -1);
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.chat";
        target.activityInfo.name = "com.example.chat.Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), target);
        final ActivityController<PrivacyMediaActivity> vault = Robolectric.buildActivity(PrivacyMediaActivity.class,
                new Intent().putExtra("fragment_id", 1)).setup();
        RecyclerView grid = awaitChildren((RecyclerView) vault.get().findViewById(R.id.recycler_view), 1);
        grid.getChildAt(0).performLongClick();
        vault.get().findViewById(R.id.media_bottom_share).performClick();
        // The first share shows a tip dialog whose message is the media_share_dialog_tip_msg
        // string; confirming it goes on with the share.
        assertEquals(app.getString(R.string.media_share_dialog_tip_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        // One-element holder written from inside the callable; each round polls for the next
        // started activity, since the chooser may start only after background work.
        final Intent[] chooser = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                chooser[0] = shadowOf(vault.get()).getNextStartedActivity();
                return chooser[0] != null;
            }
        });
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and that intent carries the
        // file as EXTRA_STREAM.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file is the vault file's path with ".jpg" appended, and it must not be
        // encrypted.
        assertEquals(photo.getPrivacyPath() + ".jpg", stream.getPath());
        assertFalse(FileCryptor.isEncrypted(stream.getPath()));
        boolean notLock = false;
        Intent started;
        // Drains every started service; notLock turns true if any of them carries
        // ACTION_START_UNLOCK_ACTIVITY, and the test needs at least one.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            notLock |= "ACTION_START_UNLOCK_ACTIVITY".equals(started.getAction());
        }
        assertTrue(notLock);
    }

    /** M5: a photo removed elsewhere after a share leaves the grid showing the rest. */
    @Test
    public void gridShrinksAfterAShare() throws Exception {
        // Three vault photos; a is removed later straight from the database, not through the grid.
        PrivacyPhoto a = hiddenPhoto("DCIM/Camera/a.jpg", null, -1);
        hiddenPhoto("DCIM/Camera/b.jpg", null, -1);
        PrivacyPhoto c = hiddenPhoto("DCIM/Camera/c.jpg", null, -1);
        ActivityController<PrivacyMediaActivity> vault = Robolectric.buildActivity(PrivacyMediaActivity.class,
                new Intent().putExtra("fragment_id", 1)).setup();
        RecyclerView grid = awaitChildren((RecyclerView) vault.get().findViewById(R.id.recycler_view), 3);
        grid.getChildAt(0).performLongClick();
        vault.get().findViewById(R.id.media_bottom_share).performClick();
        confirm();
        // Deletes a's row through PhotoModel after the share has been confirmed.
        PhotoModel.getInstance(app).deletePhotoFromDatabase(Collections.singletonList(a));
        // The grid must drop from three tiles to two.
        awaitChildren(grid, 2);
        // The tile's thumbnail request names the photo it shows.
        Object thumbnail = grid.getChildAt(0).findViewById(R.id.item_image_view).getTag();
        // With a gone, the first tile must be bound to c's id, read from the request's private
        // field model.
        assertEquals(c.getId(), (int) ReflectionHelpers.getField(thumbnail, "model"));
    }

    /** M5: more than 10 selected photos are not shared. */
    @Test
    public void shareRefusesMoreThanTen() throws Exception {
        // Eleven vault photos, one more than the share limit.
        for (int i = 0; i < 11; i++) {
            hiddenPhoto("DCIM/Camera/" + i + ".jpg", null, -1);
        }
        final ActivityController<PrivacyMediaActivity> vault = Robolectric.buildActivity(PrivacyMediaActivity.class,
                new Intent().putExtra("fragment_id", 1)).setup();
        final RecyclerView grid = (RecyclerView) vault.get().findViewById(R.id.recycler_view);
        // Only the adapter count has to reach 11; not all tiles need to be laid out, so
        // awaitChildren, which also needs 11 children, is not used.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 11 && grid.getChildCount() > 0;
            }
        });
        // A long press starts selection, and select all then marks all 11.
        grid.getChildAt(0).performLongClick();
        vault.get().findViewById(R.id.button_select_all).performClick();
        vault.get().findViewById(R.id.media_bottom_share).performClick();
        confirm();
        // The refusal shows msg_max_share_count_tip as a toast.
        assertEquals(app.getString(R.string.msg_max_share_count_tip), ShadowToast.getTextOfLatestToast());
        // All 11 vault files must still be encrypted, so no photo was decrypted for the refused
        // share.
        assertEquals(11, photoFilesEncrypted());
    }

    /** M6: the vault's albums tab lists an imported folder and opens it. */
    @Test
    public void albumsTabOpensAnImportedFolder() throws Exception {
        // The bucket "Trip" makes this photo show up as an imported folder on the albums tab, in
        // rv_list.
        hiddenPhoto("DCIM/Trip/a.jpg", "Trip", -1);
        ActivityController<PrivacyMediaActivity> vault = Robolectric.buildActivity(PrivacyMediaActivity.class,
                new Intent().putExtra("fragment_id", 1)).setup();
        RecyclerView albums = awaitChildren((RecyclerView) vault.get().findViewById(R.id.rv_list), 1);
        albums.getChildAt(0).findViewById(R.id.privacy_album_photo_cover).performClick();
        Intent open = shadowOf(vault.get()).getNextStartedActivity();
        assertEquals(PrivacyAlbumActivity.class.getName(), open.getComponent().getClassName());
        // The album screen must get type 100, the bucket as name and the source's parent folder
        // "DCIM/Trip" as path, with no trailing slash.
        assertEquals(100, open.getIntExtra("fragment_type", 0));
        assertEquals("Trip", open.getStringExtra("album_name"));
        assertEquals("DCIM/Trip", open.getStringExtra("album_path"));
        // Building the album screen from that same intent must show the one photo.
        ActivityController<PrivacyAlbumActivity> album = Robolectric.buildActivity(PrivacyAlbumActivity.class, open).setup();
        awaitChildren((RecyclerView) album.get().findViewById(R.id.recycler_view), 1);
    }

    /** M7: pick a device album, then a photo in it; it comes back to the picker and is hidden. */
    @Test
    public void pickDeviceAlbumThenPhoto() throws Exception {
        // Two photos in different folders, so the album chooser lists two albums.
        galleryPhoto("DCIM/Camera/a.jpg");
        File trip = galleryPhoto("Pictures/Trip/b.jpg");
        ActivityController<SelectMediaActivity> picker = Robolectric.buildActivity(SelectMediaActivity.class,
                new Intent().putExtra("fragment_id", 1).putExtra("enter_from", "enter_photo")).setup();
        awaitChildren((RecyclerView) picker.get().findViewById(R.id.recycler_view), 2);
        // The toolbar button opens the album chooser for a result; its intent is kept to feed the
        // result back later.
        picker.get().findViewById(R.id.toolbar_take_media).performClick();
        Intent albumsIntent = shadowOf(picker.get()).getNextStartedActivityForResult().intent;

        ActivityController<SelectAlbumActivity> albums = Robolectric.buildActivity(SelectAlbumActivity.class, albumsIntent).setup();
        RecyclerView list = awaitChildren((RecyclerView) albums.get().findViewById(R.id.recycler_view), 2);
        // The order of the two album rows is not relied on, so the row titled Trip is chosen by
        // its text.
        View row = list.getChildAt(0);
        if (!"Trip".equals(((TextView) row.findViewById(R.id.album_title)).getText().toString())) {
            row = list.getChildAt(1);
        }
        row.performClick();
        ShadowActivity.IntentForResult photosRequest = shadowOf(albums.get()).getNextStartedActivityForResult();
        // The chooser asks for the album's photos with request code 107.
        assertEquals(107, photosRequest.requestCode);

        ActivityController<AlbumPhotoActivity> photos = Robolectric.buildActivity(AlbumPhotoActivity.class, photosRequest.intent).setup();
        awaitChildren((RecyclerView) photos.get().findViewById(R.id.recycler_view), 1)
                .getChildAt(0).findViewById(R.id.item_image_view).performClick();
        photos.get().findViewById(R.id.media_bottom_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(photos.get()).getResultCode());
        Intent picked = shadowOf(photos.get()).getResultIntent();
        assertEquals(Collections.singletonList("file://" + trip.getPath()), picked.getStringArrayListExtra("gallery_select_result"));

        // Results are fed back by hand: first into the album chooser, which must then finish, then
        // its own result into the picker, which starts the encrypt job.
        shadowOf(albums.get()).receiveResult(photosRequest.intent, Activity.RESULT_OK, picked);
        assertTrue(albums.get().isFinishing());
        shadowOf(picker.get()).receiveResult(albumsIntent, Activity.RESULT_OK, shadowOf(albums.get()).getResultIntent());
        runService(nextService("action_encrypt"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A photo picked through a device album ends up with album_id -1.
                return rows("album_id = -1") == 1;
            }
        });
        assertFalse(trip.exists());
    }

    /** M8: a suggested folder with a single photo opens with it selected and hides it into its album. */
    @Test
    public void hideFolderWithOnePhoto() throws Exception {
        // The folder path has spaces; the screen is opened with the same path plus a trailing
        // slash.
        galleryPhoto("WhatsApp/Media/WhatsApp Images/x.jpg");
        final ActivityController<AlbumPhotoActivity> folder = Robolectric.buildActivity(AlbumPhotoActivity.class,
                new Intent().putExtra("album_path", "WhatsApp/Media/WhatsApp Images/")).setup();
        RecyclerView list = awaitChildren((RecyclerView) folder.get().findViewById(R.id.recycler_view), 1);
        // With a single photo the folder opens with it already selected, shown by its visible
        // choose icon.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.choose_icon).getVisibility());
        ProcessEvent stray = new ProcessEvent(); // e.g. a pager's re-encryption finishing
        stray.action = "show_complete";
        // A stray show_complete must neither make any subscriber throw nor finish this screen.
        EventBus.getDefault().post(stray);
        assertFalse(events.contains("subscriber_exception") || folder.get().isFinishing());
        folder.get().findViewById(R.id.media_bottom_ok).performClick();
        Intent service = nextService("action_encrypt");
        // The job is marked "photo_album", and the row gets the folder's last name, without the
        // trailing slash, as bucketname.
        assertEquals("photo_album", service.getStringExtra("process_extra"));
        runService(service);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return folder.get().isFinishing();
            }
        });
        assertEquals("WhatsApp Images", column("bucketname", "1"));
    }

    /**
     * Counts encrypted files in the vault's .photo folder; it relies on the folder existing, which
     * the hiddenPhoto calls ensure by writing into it.
     */
    private static int photoFilesEncrypted() {
        int n = 0;
        for (File f : file(".GalleryVault/.photo").listFiles()) {
            n += FileCryptor.isEncrypted(f.getPath()) ? 1 : 0;
        }
        return n;
    }

    /**
     * Waits until the adapter count and the RecyclerView's laid-out children both equal count;
     * only laid-out tiles are children, so count must be small enough to fit on screen.
     */
    private static RecyclerView awaitChildren(final RecyclerView list, final int count) throws Exception {
        assertNotNull(list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        });
        return list;
    }
}
