/*
 * Robolectric tests that drive the vault end to end through its real activities and its
 * file-processing service, rather than calling the processing code directly. Each test builds
 * activities, performs clicks or menu actions, takes the intents they start from the shadow
 * application or activity, and answers pending requests with results. Where work goes to the
 * service, it runs the service intent, then polls with await until the events list or a database
 * row count shows the work is done. Robolectric's started-activity and started-service queues are
 * consumed in order, so each test reads them in the order the app fills them.
 */
package com.alsatec.galleryvault.media;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.home.HomeActivity;
import com.alsatec.galleryvault.home.msg.HomeMsgService;
import com.alsatec.galleryvault.home.msg.HomeMsgTool;
import com.alsatec.galleryvault.media.Photo.AlbumPhotoActivity;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.util.MediaCoverUtils;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.peep.bean.PeepCache;
import com.alsatec.galleryvault.peep.data.PeepPhotoDBHelper;
import com.alsatec.galleryvault.peep.data.PeepPhotoDatabaseContext;
import com.alsatec.galleryvault.peep.mvp.PeepPhotoModelImpl;
import com.alsatec.galleryvault.util.ShortCutUtils;
import com.alsatec.tools.storage.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Vault core jobs M8-M12 and the file service, run through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest extends MediaTestSupport {

    /** Service: a photo by Uri string is encrypted into home album 7 and leaves the gallery. */
    @Test
    public void encryptIntoAHomeAlbum() throws Exception {
        File good = galleryPhoto("DCIM/Camera/a.jpg");
        // The raw ArrayList cast lets a list holding a String go through
        // putParcelableArrayListExtra, so the service gets the photo as a Uri string, not a Uri
        // object.
        Intent intent = new Intent(app, FileProcesseService.class).setAction("action_encrypt")
                .putExtra("process_type", 100).putExtra("from_view", 7)
                .putParcelableArrayListExtra("data_list", (ArrayList) new ArrayList<>(Arrays.asList(Uri.fromFile(good).toString())));
        // Runs the service, and await then polls until either terminal event appears, so a failed
        // encrypt ends the wait too and is caught by the exact-sequence check below.
        runService(intent);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("show_complete") || events.contains("show_error");
            }
        });
        // The whole events list must match in order, so an extra progress event or a show_error
        // fails here.
        assertEquals(Arrays.asList("show_progress", "update_progress", "show_complete"), events);
        // Exactly one row must carry album_id 7 from the from_view extra and have no bucket name.
        assertEquals(1, rows("album_id = 7 AND bucketname IS NULL"));
        // The source file must be gone and the gallery must no longer index its path, not merely
        // hold a copy.
        assertFalse(good.exists());
        assertEquals(0, galleryCount(good.getPath()));
        // The stored private_path is turned into an absolute path before the encryption check,
        // because the check needs a real file.
        String hidden = StorageUtils.getFullPathByType(app, column("private_path", "1"), 0);
        assertTrue(com.alsatec.tools_privacyspacy.utils.FileCryptor.isEncrypted(hidden));
    }

    /** M9: the album's own photo is offered as cover, chosen, read back and shown on the home tile. */
    @Test
    public void changeCoverToAPhotoOfTheAlbum() throws Exception {
        PrivacyPhoto photo = hiddenPhoto("DCIM/Camera/a.jpg", null, -1);
        // Opens the vault screen with the same fragment_id and view_id extras used in the shortcut
        // test, so its grid lists the one hidden photo made above.
        ActivityController<PrivacyMediaActivity> vault = Robolectric.buildActivity(PrivacyMediaActivity.class,
                new Intent().putExtra("fragment_id", 1).putExtra("view_id", -1)).setup();
        final RecyclerView grid = (RecyclerView) vault.get().findViewById(R.id.recycler_view);
        // The menu action is only fired after the grid has loaded its single item.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 1;
            }
        });
        ((Toolbar) vault.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.change_cover, 0);
        // The change_cover action must start SelectCoverActivity and pass the hidden photo's id as
        // media_id.
        Intent cover = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectCoverActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals(photo.getId(), cover.getIntExtra("media_id", 0));

        final ActivityController<SelectCoverActivity> picker = Robolectric.buildActivity(SelectCoverActivity.class, cover).setup();
        final RecyclerView covers = (RecyclerView) picker.get().findViewById(R.id.rv_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for seven adapter items and at least one laid-out child, since
                // getChildAt(0) is null until layout has run.
                return covers.getAdapter().getItemCount() == 7 && covers.getChildCount() > 0;
            }
        });
        covers.getChildAt(0).findViewById(R.id.select_cover_item_image).performClick();
        // A tap on the first cover must finish the picker at once and show the completion toast.
        assertTrue(picker.get().isFinishing());
        assertEquals(app.getString(R.string.toast_msg_set_cover_complete), ShadowToast.getTextOfLatestToast());
        // The cover read back for the same pair of arguments must be 300 pixels wide.
        assertEquals(300, MediaCoverUtils.getCoverBitmap(app, 0, -1).getWidth());

        // A fresh HomeActivity shows that the saved cover is picked up by the photo tile, once its
        // count text reads 1.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View tile = home.findViewById(R.id.media_layout_photo);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(((TextView) tile.findViewById(R.id.media_view_item_count)).getText().toString());
            }
        });
        ImageView tileCover = (ImageView) tile.findViewById(R.id.media_view_cover);
        assertEquals(300, ((BitmapDrawable) tileCover.getDrawable()).getBitmap().getWidth());
    }

    /** M9: a gallery photo, picked then cropped, becomes the cover of the ID-card album. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeCoverToACroppedGalleryPhoto() throws Exception {
        File picked = galleryPhoto("DCIM/Camera/a.jpg");
        ActivityController<SelectCoverActivity> picker = Robolectric.buildActivity(SelectCoverActivity.class,
                new Intent().putExtra("media_type", 0).putExtra("view_id", -2)).setup();
        final RecyclerView covers = (RecyclerView) picker.get().findViewById(R.id.rv_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Scrolls again on each poll, because findViewHolderForAdapterPosition returns
                // null until position 5 is laid out.
                covers.scrollToPosition(5);
                return covers.findViewHolderForAdapterPosition(5) != null;
            }
        });
        // Tapping the item at position 5 must start a document picker for a result rather than set
        // a cover directly.
        covers.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.select_cover_item_image).performClick();
        ShadowActivity.IntentForResult open = shadowOf(picker.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        // Takes the first images row in the content resolver to build a content Uri like one a
        // real picker would return.
        Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null);
        c.moveToFirst();
        Uri galleryUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        c.close();
        // Sends that content Uri back to the picker as a successful document result.
        shadowOf(picker.get()).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(galleryUri));

        ShadowActivity.IntentForResult crop = shadowOf(picker.get()).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop request must carry a file Uri of the picked photo, so the app must resolve the
        // content Uri back to its file path before cropping.
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // A 400 by 400 image stands in for the crop output and is returned as a file Uri.
        File cropped = image(file("DCIM/.crop/a.jpg"), 400, 400);
        shadowOf(picker.get()).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
        assertTrue(picker.get().isFinishing());
        // The stored cover must be narrower than the 400-pixel crop, so the app must scale the
        // cropped image down when saving it.
        assertTrue(MediaCoverUtils.getCoverBitmap(app, 0, -2).getWidth() < 400);
    }

    /** M10: the vault's shortcut opens the capture screen, whose photo goes into the vault. */
    @Test
    public void shortcutCapturesAPhotoIntoTheVault() throws Exception {
        ActivityController<PrivacyMediaActivity> vault = Robolectric.buildActivity(PrivacyMediaActivity.class,
                new Intent().putExtra("fragment_id", 1).putExtra("view_id", -1)).setup();
        ((Toolbar) vault.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add_shortcut, 0);
        // Exactly one shortcut may be pinned, and its short label must match the shortcut name
        // string.
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(app.getString(R.string.photo_shortcut_name), pinned.get(0).getShortLabel().toString());

        // The shortcut's own intent, not one built here, starts the capture screen, so the test
        // also checks what the shortcut carries.
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals("com.alsatec.galleryvault.SHORTCUT_PHOTO", shortcut.getAction());
        ActivityController<PrivacySaveActivity> save = Robolectric.buildActivity(PrivacySaveActivity.class, shortcut).setup();
        captureInto(shadowOf(save.get()));
        // nextService takes the encrypt intent started once the camera result arrives, and it is
        // run here because Robolectric does not start services by itself.
        runService(nextService("action_encrypt"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("show_complete");
            }
        });
        // One hidden row in album -1, the success toast and a finishing capture screen show the
        // whole path completed.
        assertEquals(1, rows("album_id = -1"));
        assertEquals(app.getString(R.string.msg_encrypt_success), ShadowToast.getTextOfLatestToast());
        assertTrue(save.get().isFinishing());
    }

    /** M10: a capture screen recreated while the camera is open starts no second camera and still hides the photo. */
    @Test
    public void captureScreenRecreatedWhileTheCameraIsOpen() throws Exception {
        ActivityController<PrivacySaveActivity> save = Robolectric.buildActivity(PrivacySaveActivity.class,
                ShortCutUtils.getShortCutIntent(app, "com.alsatec.galleryvault.SHORTCUT_PHOTO")).setup();
        // Recreating right after setup puts the camera request before the activity is rebuilt.
        save.recreate();
        captureInto(shadowOf(save.get()));
        // After captureInto has taken one camera request, none may remain, so the rebuilt activity
        // must not launch the camera again.
        assertNull(shadowOf(save.get()).getNextStartedActivityForResult());
        runService(nextService("action_encrypt"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows("album_id = -1") == 1;
            }
        });
    }

    /** M11: photos shared from another app are hidden and leave the gallery. */
    @Test
    public void sharedPhotosAreHidden() throws Exception {
        File a = galleryPhoto("Download/a.jpg");
        File b = galleryPhoto("Download/b.jpg");
        // Two file Uris are shared at once through EXTRA_STREAM, the way another app would share
        // several photos.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b))));
        ActivityController<PrivacySaveActivity> save = Robolectric.buildActivity(PrivacySaveActivity.class, send).setup();
        runService(nextService("action_encrypt"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("show_complete");
            }
        });
        // Both photos must land in album -1, and neither path may still be in the gallery.
        assertEquals(2, rows("album_id = -1"));
        assertEquals(0, galleryCount(a.getPath()) + galleryCount(b.getPath()));
        assertTrue(save.get().isFinishing());
    }

    /** M11: a shared video is built from its gallery row and handed to the service. */
    @Test
    public void sharedVideoIsHandedToTheService() throws Exception {
        File video = image(file("Movies/v.mp4"), 10, 10);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, video.getPath());
        values.put(MediaStore.Video.Media.DURATION, 5000);
        // Inserts a video row for the file with a 5000 ms duration, so the app can find the video
        // in the gallery.
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Robolectric.buildActivity(PrivacySaveActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video))).setup();
        final Intent[] service = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Peeks first so a service intent that targets a class stays queued; intents with
                // no component are removed and skipped.
                service[0] = shadowOf(app).peekNextStartedService();
                if (service[0] != null && service[0].getComponent() == null) {
                    shadowOf(app).getNextStartedService();
                    service[0] = null;
                }
                return service[0] != null;
            }
        });
        // The handed-over list's first item must be a PrivacyVideo whose source is the shared file
        // and whose private path is under the hidden video folder.
        assertEquals(101, service[0].getIntExtra("process_type", 0));
        PrivacyVideo hidden = (PrivacyVideo) service[0].getParcelableArrayListExtra("data_list").get(0);
        assertEquals(video.getPath(), hidden.getSourcePath());
        assertTrue(hidden.getPrivacyPath().contains(".GalleryVault/.video/"));
    }

    /** M11: a shared video with no gallery row gets its length from a player, which is released after. */
    @Test
    public void sharedVideoWithoutAGalleryRowReleasesItsPlayer() throws Exception {
        File video = image(file("Movies/w.mp4"), 10, 10);
        // With no gallery row, the length can only come from a player, so Robolectric is told this
        // path has a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer the code creates, so its final state can be checked after the
        // call.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        PrivacyVideo hidden = MediaUtils.buildVideoFromUri(app, Uri.fromFile(video));
        assertEquals(5000, hidden.getDurations());
        // END is the state a shadow player enters after release(), so the first player created
        // must have been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    /** M12: the photo tile's quick-add captures straight into the vault. */
    @Test
    public void quickAddCapturesFromTheHomeTile() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The quick-add view inside the photo tile must start the camera directly from the home
        // screen.
        home.get().findViewById(R.id.media_layout_photo).findViewById(R.id.media_view_type_quick_add).performClick();
        captureInto(shadowOf(home.get()));
        runService(nextService("action_encrypt"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows("album_id = -1") == 1;
            }
        });
    }

    /** M8: enough WhatsApp photos bring the tip card; open leads to that folder's album screen. */
    @Test
    public void mediaTipCardOpensTheFolder() throws Exception {
        // Clears the message tool singleton and its database so home cards are rebuilt from
        // scratch in this run.
        ReflectionHelpers.setStaticField(HomeMsgTool.class, "homeMsgTool", null);
        new File(StorageUtils.getPrivateAppDir(), "homeMsg.db").delete();
        // Intruder photos of earlier tests would bring the higher intruder card.
        ReflectionHelpers.setStaticField(PeepPhotoDBHelper.class, "mPeepPhotoDBHelperInstance", null);
        // Both intruder singletons are cleared along with the database file and the cache, because
        // a singleton would otherwise keep an open handle to the deleted database.
        ReflectionHelpers.setStaticField(PeepPhotoModelImpl.class, "instance", null);
        SQLiteDatabase.deleteDatabase(new File(PeepPhotoDatabaseContext.BASE_PATH, "peepphoto.db"));
        PeepCache.getInstance().removePeepPhotos();
        // Creates ten photos in the one folder whose album path is checked below.
        for (int i = 0; i < 10; i++) {
            galleryPhoto("WhatsApp/Media/WhatsApp Images/" + i + ".jpg");
        }
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Intent scan;
        // Drops started services until the message service appears; if the queue runs out first,
        // getNextStartedService returns null and the test fails with a NullPointerException.
        do {
            scan = shadowOf(app).getNextStartedService();
        } while (!HomeMsgService.class.getName().equals(scan.getComponent().getClassName()));
        // Creates the message service and sends it one start command with flags 0 and start id 1,
        // running the scan in the test.
        Robolectric.buildService(HomeMsgService.class, scan).create().startCommand(0, 1);
        final RecyclerView list = (RecyclerView) home.get().findViewById(R.id.rclist);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for four list entries and a bound view at position 1, where the tip card
                // is expected.
                return list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(1) != null;
            }
        });
        View card = list.findViewHolderForAdapterPosition(1).itemView;
        TextView content = (TextView) card.findViewById(R.id.media_msg_content);
        assertTrue(content.getText().toString().contains(app.getString(R.string.photo_message_content)));
        // The card's open button must start AlbumPhotoActivity with the folder path as album_path.
        card.findViewById(R.id.media_msg_open).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumPhotoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("WhatsApp/Media/WhatsApp Images/", open.getStringExtra("album_path"));
        // The open action must also leave 11 stored under photo_whatsapp in media_prefs.
        assertEquals(11, app.getSharedPreferences("media_prefs", 0).getInt("photo_whatsapp", 0));
    }

    /** Answers the pending camera request with a photo written where the camera was told to. */
    private void captureInto(ShadowActivity camera) throws Exception {
        // Takes the next result request from the given activity, so it must be called after the
        // screen has asked for the camera and before other result requests are read.
        ShadowActivity.IntentForResult request = camera.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The platform hands the camera the gallery Uri of the file the app asked for.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Looks up the file path behind the output Uri through its DATA column and writes a 300 by
        // 200 image there, as a camera would.
        Cursor c = app.getContentResolver().query(output, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        c.moveToFirst();
        image(new File(c.getString(0)), 300, 200);
        c.close();
        // Null data is passed because a camera given EXTRA_OUTPUT writes to that location, and the
        // app has to find the photo there.
        camera.receiveResult(request.intent, Activity.RESULT_OK, null);
    }
}
