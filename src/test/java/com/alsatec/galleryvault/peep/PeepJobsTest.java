/*
 * Tests the intruder-photo features: the PeepHomeActivity grid, the PeepDisplayActivity viewer,
 * the home card built by PeepMsgFactory, and the presenter and model behind them. Each photo is
 * made by takePhoto as the secret camera leaves one: an encrypted PNG in the peep folder with a
 * state 0 row. setUp runs before and after each test. It closes and clears the database helper and
 * model singletons, deletes peepphoto.db and empties PeepCache, so no rows or cached lists carry
 * over. Tests then act on screens or the presenter and poll with await on row counts by state,
 * file existence or view state. ViewRecorder and Recorder implement the view and home callback
 * interfaces to capture what the code passes them.
 */
package com.alsatec.galleryvault.peep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.peep.bean.PeepCache;
import com.alsatec.galleryvault.peep.bean.PeepPhoto;
import com.alsatec.galleryvault.peep.data.PeepPhotoDBHelper;
import com.alsatec.galleryvault.peep.data.PeepPhotoDatabaseContext;
import com.alsatec.galleryvault.peep.msg.PeepMsgFactory;
import com.alsatec.galleryvault.peep.mvp.PeepPhotoMVP;
import com.alsatec.galleryvault.peep.mvp.PeepPhotoModelImpl;
import com.alsatec.galleryvault.peep.mvp.PeepPhotoPresenterImpl;
import com.alsatec.tools.home.item.HomeAdapterCallBack;
import com.alsatec.tools.home.item.HomeItem;
import com.alsatec.tools.home.msg.HomeMsg;
import com.alsatec.tools.home.msg.HomeMsgLayout;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.utils.FileCryptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The intruder screen, the full-screen viewer and the home card, on photos stored as
 * the secret camera stores them (encrypted, state 0).
 */
@RunWith(RobolectricTestRunner.class)
public class PeepJobsTest {
    private Application app;
    /**
     * Numbers the photo files peep1.png, peep2.png and so on; JUnit makes a new instance for each
     * test, so numbering restarts at 1.
     */
    private int photoCount;

    /** Also run after each test, so that no peep photo stays in the singletons for later test classes. */
    @Before
    @After
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The helper is closed before its field is cleared, so the open connection is released
        // before the file is deleted.
        PeepPhotoDBHelper helper = ReflectionHelpers.getStaticField(PeepPhotoDBHelper.class,
                "mPeepPhotoDBHelperInstance");
        if (helper != null) {
            helper.close();
        }
        ReflectionHelpers.setStaticField(PeepPhotoDBHelper.class, "mPeepPhotoDBHelperInstance", null);
        ReflectionHelpers.setStaticField(PeepPhotoModelImpl.class, "instance", null);
        SQLiteDatabase.deleteDatabase(new File(PeepPhotoDatabaseContext.BASE_PATH, "peepphoto.db"));
        // Clears the cached photo list too, which the viewer reads from.
        PeepCache.getInstance().removePeepPhotos();
    }

    /** The grid shows the photos and marks them seen; after delete all, a later photo shows again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void peepScreenDeleteAllThenNewPhoto() throws Exception {
        final PeepPhoto first = takePhoto();
        PeepPhoto second = takePhoto();
        ActivityController<PeepHomeActivity> screen = Robolectric.buildActivity(PeepHomeActivity.class).setup();
        final RecyclerView grid = (RecyclerView) screen.get().findViewById(R.id.peep_photo_recyclerview);
        final View empty = screen.get().findViewById(R.id.peep_empty);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A state 0 count of zero means opening the screen marked every photo seen. The
                // first photo's drawable shows its decrypted PNG was loaded.
                return grid.getAdapter().getItemCount() == 2 && countState(0) == 0
                        && ((ImageView) grid.getChildAt(0).findViewById(R.id.peep_photo)).getDrawable() != null;
            }
        });
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());

        // A missing file must not crash delete all.
        assertTrue(new File(first.getOriginPath()).delete());
        final List<Throwable> crashes = new ArrayList<>();
        // Exceptions thrown on this thread are collected instead of ending the test, so a crash
        // during delete all can be counted.
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                crashes.add(e);
            }
        });
        screen.get().findViewById(R.id.peep_photo_delete_icon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No rows of either state and the empty view visible mean every row was deleted and the
        // grid reacted.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return countState(0) + countState(1) == 0 && empty.getVisibility() == View.VISIBLE;
            }
        });
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(0, crashes.size());
        // The second photo's file was still removed although the first one's was already missing.
        assertFalse(new File(second.getOriginPath()).exists());

        // The grid must show the new photo without the screen being reopened.
        takePhoto();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** Delete all with the newest photo's file already gone still deletes the other files. */
    @Test
    public void deleteAllWithAMissingFileDeletesTheOthers() throws Exception {
        final PeepPhoto older = takePhoto();
        PeepPhoto newer = takePhoto();
        // The newest photo's file is gone and it comes first in the list, so the deletion of the
        // rest must go on after it.
        assertTrue(new File(newer.getOriginPath()).delete());
        List<PeepPhoto> photos = new ArrayList<>();
        photos.add(newer);
        photos.add(older);
        new PeepPhotoPresenterImpl(app, new ViewRecorder()).deletePeepPhotos(photos);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return countState(0) == 0 && !new File(older.getOriginPath()).exists();
            }
        });
    }

    /** Marking the photos seen when none is new changes nothing and reports no error. */
    @Test
    public void markingSeenWithNoNewPhotoChangesNothing() throws Exception {
        takePhoto();
        PeepPhotoModelImpl model = PeepPhotoModelImpl.getInstance(app);
        // The first update moves the one state 0 row to state 1; the second finds no state 0 row
        // and reports 0 rows updated rather than an error.
        assertEquals(1, model.updatePeepPhotos(1).toBlocking().first().numberOfRowsUpdated().intValue());
        assertEquals(0, model.updatePeepPhotos(1).toBlocking().first().numberOfRowsUpdated().intValue());
        assertEquals(1, countState(1));
        assertEquals(0, countState(0));
    }

    /** The viewer shows the tapped (encrypted) photo decrypted, and encrypts it again when closed. */
    @Test
    public void viewerDecryptsAndEncryptsAgain() throws Exception {
        List<PeepPhoto> photos = new ArrayList<>();
        photos.add(takePhoto());
        final PeepPhoto shown = takePhoto();
        photos.add(shown);
        // The viewer reads its photos from PeepCache, so the list must be set before it starts.
        PeepCache.getInstance().setmPeepPhotoList(photos);
        ActivityController<PeepDisplayActivity> viewer = Robolectric.buildActivity(PeepDisplayActivity.class,
                new Intent().putExtra("page_positon", 1)).setup();
        // "page_positon" is a 0-based index and the title is 1-based: index 1 of two gives "2/2".
        assertEquals("2/2", ((TextView) viewer.get().findViewById(R.id.toolbar_title)).getText().toString());
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Showing a photo decrypts its file in place; this happens in the background, so
                // it is polled for.
                return !FileCryptor.isEncrypted(shown.getOriginPath());
            }
        });
        viewer.pause().stop().destroy();
        // Checked right after destroy, so the file must be encrypted again by the time the viewer
        // is closed.
        assertTrue(FileCryptor.isEncrypted(shown.getOriginPath()));
    }

    /** Opened on the last photo, the user goes one page back and deletes that photo. */
    @Test
    public void viewerOpenedOnTheLastPhotoDeletesAnEarlierOne() throws Exception {
        List<PeepPhoto> photos = new ArrayList<>();
        photos.add(takePhoto());
        photos.add(takePhoto());
        photos.add(takePhoto());
        PeepCache.getInstance().setmPeepPhotoList(photos);
        ActivityController<PeepDisplayActivity> viewer = Robolectric.buildActivity(PeepDisplayActivity.class,
                new Intent().putExtra("page_positon", 2)).setup();
        ((ViewPager) viewer.get().findViewById(R.id.viewpager_photo_page)).setCurrentItem(1, false);
        final TextView title = (TextView) viewer.get().findViewById(R.id.toolbar_title);
        assertEquals("2/3", title.getText().toString());
        viewer.get().findViewById(R.id.media_bottom_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Two state 0 rows left and the title "2/2" show the photo on the current page was
                // deleted and the pager shrank.
                return countState(0) == 2 && "2/2".equals(title.getText().toString());
            }
        });
        viewer.pause().stop().destroy();
    }

    /** The home scan finds the new photos; tapping a photo on the card opens the screen and removes the card's own row. */
    @Test
    public void homeCardOpensPeepScreen() throws Exception {
        takePhoto();
        takePhoto();
        PeepMsgFactory factory = new PeepMsgFactory();
        // With two new photos, the factory reports a message for the home screen.
        assertTrue(factory.hasHomeMsg(app));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        HomeMsgLayout card = factory.createHomeMsgLayout(home, null);
        final Recorder callBack = new Recorder();
        card.bindAdapterCallBack(callBack);
        HomeItem<HomeMsg> item = new HomeItem<>(1);
        item.setViewData(factory.getHomeMsg());
        // The card is bound at position 1, and the callback later receives that same position as
        // the one to remove.
        card.bindAdapterData(item, 1);
        card.updateLayoutUI();
        home.setContentView(card);
        assertEquals(View.VISIBLE, card.findViewById(R.id.msg_warning_layout).getVisibility());
        final RecyclerView strip = (RecyclerView) card.findViewById(R.id.msg_recyclerview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The card's strip loads both new photos before one can be tapped.
                return strip.getChildCount() == 2;
            }
        });

        strip.getChildAt(0).findViewById(R.id.msg_item_photo).performClick();
        assertEquals(PeepHomeActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The card asks to remove its own row at the position it was bound with, and also reports
        // it was opened.
        assertEquals(1, callBack.removedPosition);
        assertTrue(callBack.opened);
    }

    /** The new photos are loaded once; a later change to the table does not add them again. */
    @Test
    public void newPhotosLoadWithoutDuplicates() throws Exception {
        takePhoto();
        takePhoto();
        final ViewRecorder view = new ViewRecorder();
        // Loads the state 0 photos through the presenter into the recorder.
        new PeepPhotoPresenterImpl(app, view).loadPeepPhotos(0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return view.photos != null && view.photos.size() == 2;
            }
        });
        // A state 1 row is added only to change the table and trigger any observer of it.
        PeepPhoto seen = new PeepPhoto();
        seen.setOriginPath(new File(StorageUtils.getPeepPhotoDir(), "seen.png").getPath());
        seen.setState(1);
        PeepPhotoModelImpl.getInstance(app).addPeepPhoto(seen).toBlocking().first();
        // Half a second gives a reload time to happen; the list must still hold the original two
        // photos.
        Thread.sleep(500);
        assertEquals(2, view.photos.size());
    }

    // ---- helpers

    /** A photo as the secret camera leaves it: a file in the peep dir, encrypted, with a new (state 0) row. */
    private PeepPhoto takePhoto() throws Exception {
        File file = new File(StorageUtils.getPeepPhotoDir(), "peep" + (++photoCount) + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A real 20 by 30 PNG is written so the screens have an image to decode once it is
        // decrypted.
        Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The test requires encryptFile to return 0, leaving the file encrypted as the camera
        // would.
        assertEquals(0, FileCryptor.encryptFile(file.getPath(), null));
        PeepPhoto photo = new PeepPhoto();
        photo.setDisplayName(file.getName());
        photo.setOriginPath(file.getPath());
        photo.setState(0);
        photo.setDateAdded(System.currentTimeMillis());
        PeepPhotoModelImpl.getInstance(app).addPeepPhoto(photo).toBlocking().first();
        // The largest _id is the row just inserted; its id is set on the photo so tests can refer
        // to it.
        Cursor c = db().query("peep_photo", new String[]{"max(_id)"}, null, null, null, null, null);
        c.moveToFirst();
        photo.setId(c.getInt(0));
        c.close();
        return photo;
    }

    private SQLiteDatabase db() {
        return PeepPhotoDBHelper.getInstance(app).getReadableDatabase();
    }

    private int countState(int state) {
        // Counts rows with the given state, where 0 marks a new photo and 1 a seen one.
        Cursor c = db().query("peep_photo", null, "state = ?", new String[]{String.valueOf(state)}, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Same loop as the video tests: 10 seconds of wall time, idling the main looper by 20 ms
        // each turn and sleeping between checks for background work.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    private static class ViewRecorder implements PeepPhotoMVP.PeepPhotoView {
        /**
         * Holds the last list the presenter delivered. It is volatile so the polling thread sees
         * the latest assignment whatever thread makes it.
         */
        volatile List<PeepPhoto> photos;

        public void setPeepPhotos(List<PeepPhoto> peepPhotos) {
            photos = peepPhotos;
        }

        public void showError(String msg) {
        }

        public void showComplete(String msg) {
        }
    }

    private static class Recorder implements HomeAdapterCallBack {
        /**
         * Stays -1 until requreRemoveItem is called, so the test can tell a removal at position 1
         * from none.
         */
        int removedPosition = -1;
        boolean opened;

        public void requreUpdateAdapter() {
        }

        public void requreUpdateItem(HomeItem homeItem, int pos) {
        }

        public void requreRemoveItem(HomeItem homeItem, int pos) {
            removedPosition = pos;
        }

        public void ignoreHomeMsg(Context context, HomeMsg homeMsg) {
        }

        public void openHomeMsg(Context context, HomeMsg homeMsg) {
            opened = true;
        }
    }
}
