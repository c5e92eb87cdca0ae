/*
 * Fills one media view with its cover image, cover color and item count. initCover reads the view
 * id from the view, which must be a MediaViewImpl, picks the photo or video cover from
 * MediaCoverUtils, pushes the bitmap and its derived color, then hands the cursor Observable from
 * ICover.initDataAsync to loadCount. loadCount counts matching rows on an io thread and reports on
 * the main thread; the single subscription field lets release cancel it, and each loadCount
 * releases the previous one first.
 */
package com.alsatec.galleryvault.media.mvp;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import com.alsatec.galleryvault.media.Photo.PhotoCoverImpl;
import com.alsatec.galleryvault.media.interfaces.ICover;
import com.alsatec.galleryvault.media.interfaces.IMediaView;
import com.alsatec.galleryvault.media.util.MediaCoverUtils;
import com.alsatec.galleryvault.media.util.MediaUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Photo/Video的Presenter
 */
public class MediaPresenter {
    private static final String TAG = "MediaPresenter";
    /**
     * Replaceable through setICover; the next initCover uses the new one.
     */
    private ICover iCover;
    private Subscription subscription;
    private IMediaView iMediaView;

    private class CoverInfo {
        int count;
        int color;
        Bitmap bitmap;

        @Override
        public String toString() {
            return "count = " + count + "  color = " + Integer.toHexString(color);
        }
    }

    public MediaPresenter(ICover iCover, IMediaView iMediaView) {
        this.iCover = iCover;
        this.iMediaView = iMediaView;
    }

    public void setICover(ICover iCover) {
        this.iCover = iCover;
    }


    public void initCover(final Context context) {
        final CoverInfo coverInfo = new CoverInfo();
        iMediaView.setMediaViewName();
        if (iCover instanceof PhotoCoverImpl) {
            // The photo cover is used only for a PhotoCoverImpl. Every other ICover gets the video
            // cover.
            coverInfo.bitmap = MediaCoverUtils.getCoverBitmap(context, MediaCoverUtils.TYPE_PHOTO, ((MediaViewImpl) iMediaView).getViewID());
        } else {
                coverInfo.bitmap = MediaCoverUtils.getCoverBitmap(context, MediaCoverUtils.TYPE_VIDEO, ((MediaViewImpl) iMediaView).getViewID());
        }

        Log.v(TAG,"ID :"+((MediaViewImpl) iMediaView).getViewID()+",coverInfo.bitmap:"+ coverInfo.bitmap);
        // With no cover bitmap the view keeps its previous cover and color, but the count still
        // loads.
        if (coverInfo.bitmap != null){
              //加载封面颜色
                coverInfo.color = MediaUtils.createCoverColor(coverInfo.bitmap);
                iMediaView.setCover(coverInfo.bitmap);
                iMediaView.setCoverColor(coverInfo.color);
        }
        loadCount(((MediaViewImpl) iMediaView).getViewID(), iCover.initDataAsync(context));
    }

    /**
     * Counts the rows of the cover query: the whole vault for view -1, else the album's own photos.
     */
    private void loadCount(final int viewId, Observable<Cursor> rows) {
        // Cancelling the previous query first means a late result from an earlier initCover cannot
        // overwrite the new count.
        release();
        subscription = rows.subscribeOn(Schedulers.io())
                .map(new Func1<Cursor, Integer>() {
                    @Override
                    public Integer call(Cursor cursor) {
                        int count = 0;
                        // For viewId -1 the short-circuit in the test below never reads this
                        // column, so it only matters for a specific album.
                        int albumIndex = cursor.getColumnIndex("album_id");
                        while (cursor.moveToNext()) {
                            // Example: rows with album_id 3, 3 and 5 give 2 for viewId 3 and 3 for
                            // viewId -1.
                            if (viewId == -1 || cursor.getInt(albumIndex) == viewId) {
                                count++;
                            }
                        }
                        // The cursor is owned and closed here after the walk, so the view only
                        // sees an Integer.
                        cursor.close();
                        return count;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer count) {
                        // Zero routes to displayEmpty, which sets count 0 and the empty state; any
                        // other count clears the empty state.
                        if (count == 0) {
                            displayEmpty();
                        } else {
                            iMediaView.setPrivatePhotoCount(count);
                            iMediaView.setEmptyState(false);
                        }
                    }
                });
    }

    private void displayEmpty() {
        iMediaView.setPrivatePhotoCount(0);
        iMediaView.setEmptyState(true);
    }

    public void release() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
