/*
 * Queries the device's MediaStore image table through a StorIO content resolver and turns each row
 * into a PhotoData holding the file path and bucket display name, optionally narrowed to paths
 * containing an album path. One lazily built shared instance holds the context and the resolver.
 * getInstance creates it on the first call, and release clears both fields and drops it, so the
 * next getInstance builds a new one. Images whose path contains ".GalleryVault" and images of 128
 * bytes or less are always left out.
 */
package com.alsatec.galleryvault.media.Photo.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alsatec.galleryvault.media.Photo.bean.PhotoData;
import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.impl.DefaultStorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.operations.get.DefaultGetResolver;
import com.pushtorefresh.storio.contentresolver.queries.Query;

import java.util.List;

import rx.Observable;

public class PhotoAlbumModel {
    private static PhotoAlbumModel instance;
    private Context mContext;
    private StorIOContentResolver mSTorIOResolver;

    /**
     * Keeps the context exactly as passed, so whatever context the first caller supplies is held
     * until release.
     */
    private PhotoAlbumModel(Context context) {
        mContext = context;
        initDatabase();
    }


    /**
     * Synchronized so two racing first calls still build one instance; the context argument of
     * every later call is ignored.
     */
    public synchronized static PhotoAlbumModel getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoAlbumModel(context);
        }
        return instance;
    }

    private void initDatabase() {
        mSTorIOResolver = DefaultStorIOContentResolver.builder()
                .contentResolver(mContext.getContentResolver())
                .build();
    }

    /**
     * With an empty or null albumPath, whereArgs stays empty and all qualifying images are
     * returned. With "/DCIM/Camera" the filter gains "DATA LIKE ?" bound to "%/DCIM/Camera%",
     * which matches any path containing that text.
     */
    public Observable<List<PhotoData>> loadPhotoObservable(String albumPath) {
        String where = MediaStore.Images.Media.DATA + " NOT LIKE '%.GalleryVault%'"
                + " AND " + MediaStore.Images.Media.SIZE + " >128 ";
        String[] whereArgs = new String[0];
        if (!TextUtils.isEmpty(albumPath)) {
            where += " AND " + MediaStore.Images.Media.DATA + " LIKE ?";
            whereArgs = new String[]{"%" + albumPath + "%"};

        }
        // Sorting by BUCKET_ID descending keeps rows of one bucket together. No take(1) is applied
        // here, so the stream is not cut after the first list.
        return mSTorIOResolver
                .get()
                .listOfObjects(PhotoData.class)
                .withQuery(Query.builder()
                        .uri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        .columns(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                        .where(where)
                        .whereArgs((Object[]) whereArgs)
                        .sortOrder(MediaStore.Images.Media.BUCKET_ID + " DESC")
                        .build())
                .withGetResolver(new DefaultGetResolver<PhotoData>() {
                    @NonNull
                    @Override
                    public PhotoData mapFromCursor(@NonNull Cursor cursor) {
                        // Columns are looked up by name on each row, so the mapping does not
                        // depend on the projection order.
                        int dataIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int bucketIdx = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        PhotoData photoData = new PhotoData();
                        String data = cursor.getString(dataIdx);
                        String bucketName = cursor.getString(bucketIdx);
                        photoData.setPath(data);
                        photoData.setBucket(bucketName);
                        return photoData;
                    }
                })
                .prepare()
                .asRxObservable();

    }

    public void release() {
        if (instance != null) {
            instance.mContext = null;
            instance.mSTorIOResolver = null;
            instance = null;
        }
    }
}
