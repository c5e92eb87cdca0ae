package com.alsatec.galleryvault.media.mvp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alsatec.galleryvault.media.Photo.PhotoCoverImpl;
import com.alsatec.galleryvault.media.interfaces.ICover;
import com.alsatec.galleryvault.media.interfaces.IMediaView;
import com.alsatec.galleryvault.media.util.MediaCoverUtils;
import com.alsatec.galleryvault.media.util.MediaUtils;

import rx.Subscription;

/**
 * Photo/Video的Presenter
 */
public class MediaPresenter {
    private static final String TAG = "MediaPresenter";
    private ICover iCover;
    private Subscription subscription;
    private IMediaView iMediaView;

    /**
     * Holder for the cover result. toString prints the color in hex.
     */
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


    /**
     * iMediaView must be a MediaViewImpl, since it is cast to read the view ID. Any other
     * implementation throws ClassCastException.
     */
    public void initCover(final Context context) {
        final CoverInfo coverInfo = new CoverInfo();
        iMediaView.setMediaViewName();
        // 0: photo cover, 1: video cover
        if (iCover instanceof PhotoCoverImpl) {
            // Cover type 0 is the photo cover, used only for a PhotoCoverImpl. Every other ICover
            // gets type 1, the video cover.
            coverInfo.bitmap = MediaCoverUtils.getCoverBitmap(context, 0, ((MediaViewImpl) iMediaView).getViewID());
        } else {
                coverInfo.bitmap = MediaCoverUtils.getCoverBitmap(context, 1, ((MediaViewImpl) iMediaView).getViewID());
        }

        Log.v(TAG,"ID :"+((MediaViewImpl) iMediaView).getViewID()+",coverInfo.bitmap:"+ coverInfo.bitmap);
        // When no bitmap is found, the view's current cover and color are left unchanged.
        if (coverInfo.bitmap != null){
              //加载封面颜色
                coverInfo.color = MediaUtils.createCoverColor(coverInfo.bitmap);
                iMediaView.setCover(coverInfo.bitmap);
                iMediaView.setCoverColor(coverInfo.color);
        }
    }

    private void displayEmpty() {
        iMediaView.setPrivatePhotoCount(0);
    }

    public void release() {
        // Unsubscribes at most once and then drops the reference. Later calls do nothing.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
