/*
 * Holds one process-wide list of PeepPhoto behind a lazily created singleton. The list is created
 * together with the instance inside the synchronized block, so any method reached through
 * getInstance() sees a non-null list. getmPeepPhotoList hands out that same ArrayList object, not
 * a copy, so callers share and can change it.
 */
package com.alsatec.galleryvault.peep.bean;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PeepCache {

    private static volatile PeepCache mPeepCache;
    private static final String TAG = "PeepCache";

    private static volatile List<PeepPhoto> mPeepPhotoList;

    public static PeepCache getInstance() {
        if (mPeepCache == null) {
            synchronized (PeepCache.class) {
                if (mPeepCache == null) {
                    mPeepCache = new PeepCache();
                    mPeepPhotoList = new ArrayList<>();
                }
            }
        }

        return mPeepCache;
    }

    public List<PeepPhoto> getmPeepPhotoList() {
        return mPeepPhotoList;
    }

    /**
     * Copies the given items into the held list, so later changes to the caller's list don't reach
     * the cache.
     */
    public void setmPeepPhotoList(List<PeepPhoto> peepPhotos) {
        mPeepPhotoList.clear();
        mPeepPhotoList.addAll(peepPhotos);
    }

    public void removePeepPhoto(PeepPhoto peepPhoto) {
        Log.d(TAG, "removePeepPhoto: peepPhoto.size11=" + mPeepPhotoList.size());
        Log.d(TAG, "removePeepPhoto: contains=" + mPeepPhotoList.contains(peepPhoto));

        // Matching uses PeepPhoto.equals, so what counts as the same photo is decided by that
        // class.
        if (mPeepPhotoList.contains(peepPhoto)) {
            mPeepPhotoList.remove(peepPhoto);
        }

         Log.d(TAG, "removePeepPhoto: peepPhoto.size222=" +  mPeepPhotoList.size());
    }


    public void removePeepPhotos() {
        mPeepPhotoList.clear();
    }
}
