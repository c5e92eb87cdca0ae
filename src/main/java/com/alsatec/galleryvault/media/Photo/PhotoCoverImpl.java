/*
 * Supplies the photo version of CoverImpl's asynchronous load. initDataAsync wraps
 * PrivacyImageDBHelper in StorIO and returns an observable cursor query over the "images" table.
 */
package com.alsatec.galleryvault.media.Photo;

import android.content.Context;

import com.alsatec.galleryvault.media.Photo.data.PrivacyImageDBHelper;
import com.alsatec.galleryvault.media.mvp.CoverImpl;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.queries.Query;

import rx.Observable;

public class PhotoCoverImpl extends CoverImpl {

    @Override
    public Observable initDataAsync(Context context) {
        // A new StorIOSQLite wrapper is built around the helper on every call.
        StorIOSQLite mStorIOSQLite = DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(PrivacyImageDBHelper.getInstance(context))
                .build();
        // The emitted Cursor holds only the six listed columns, with the highest _id, the newest
        // row, first.
        return mStorIOSQLite.get()
                .cursor()
                .withQuery(Query.builder()
                        .table("images")
                        .columns("thumbnail_data", "private_path", "source_path", "storage_type", "bucketname", "album_id")
                        .orderBy("_id DESC")
                        .build())
                .prepare()
                .asRxObservable();
    }
}
