/*
 * Gives an Rx Observable over a cursor on the "videos" table of the privacy video database. The
 * cursor holds the thumbnail, private and source paths, storage type and bucket name of each row,
 * newest first by descending _id. A StorIOSQLite is built on each call from the shared database
 * helper.
 */
package com.alsatec.galleryvault.media.video;

import android.content.Context;

import com.alsatec.galleryvault.media.mvp.CoverImpl;
import com.alsatec.galleryvault.media.video.data.PrivacyVideoDBHelper;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.queries.Query;

import rx.Observable;

public class VideoCoverImpl extends CoverImpl{
    @Override
    public Observable initDataAsync(Context context) {
        StorIOSQLite storIOSQLite = DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(PrivacyVideoDBHelper.getInstance(context))
                .build();
        // StorIO's asRxObservable emits the cursor and emits again when the "videos" table changes
        // through StorIO.
        return storIOSQLite
                .get()
                .cursor()
                .withQuery(Query.builder()
                        .table("videos")
                        .columns("thumbnail_data",
                                "private_path",
                                "source_path",
                                "storage_type",
                                "bucket_name"
                        )
                        .orderBy("_id DESC")
                        .build())
                .prepare()
                .asRxObservable();
    }
}
