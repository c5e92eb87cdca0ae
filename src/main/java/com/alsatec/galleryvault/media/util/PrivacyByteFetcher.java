/*
 * Feeds Glide the thumbnail blobs kept in the vault databases, looked up by row id. The
 * constructor opens the image database for the photo type and the video database for any other
 * type. loadData then reads the thumbnail_data column of the "images" or "videos" row whose _id
 * matches and wraps the bytes in a stream. It returns null when no row matches or the blob is
 * null. cleanup clears the StorIO reference, so loadData must run before it.
 */
package com.alsatec.galleryvault.media.util;

import android.content.Context;
import android.database.Cursor;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.alsatec.galleryvault.media.Photo.data.PrivacyImageDBHelper;
import com.alsatec.galleryvault.media.video.data.PrivacyVideoDBHelper;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.queries.Query;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class PrivacyByteFetcher implements DataFetcher<InputStream> {
    /**
     * The _id of the row whose thumbnail is read.
     */
    private final int id;
    private StorIOSQLite mStorIOSQLite;
    private int type;


    public PrivacyByteFetcher(Context context, int id, int type) {
        this.id = id;
        this.type = type;
        if (type == MediaUtils.MEDIA_TYPE_PHOTO) {
            mStorIOSQLite = DefaultStorIOSQLite.builder()
                    .sqliteOpenHelper(PrivacyImageDBHelper.getInstance(context))
                    .build();
        } else {
            mStorIOSQLite = DefaultStorIOSQLite.builder()
                    .sqliteOpenHelper(PrivacyVideoDBHelper.getInstance(context))
                    .build();
        }
    }

    @Override
    public InputStream loadData(Priority priority) {
        // Any type other than the photo type is read from the videos table.
        return type == MediaUtils.MEDIA_TYPE_PHOTO ? loadPhotoData() : loadVideoData();
    }

    private InputStream loadPhotoData() {

        byte[] data_byte = null;
        Cursor cursor = mStorIOSQLite.get().cursor()
                .withQuery(Query.builder()
                        .table("images")
                        .columns("thumbnail_data")
                        .where("_id = ?")
                        .whereArgs(id)
                        .build())
                .prepare()
                .executeAsBlocking();

        // With no matching row the stream is null.
        if (cursor.moveToFirst()) {
            data_byte = cursor.getBlob(cursor.getColumnIndex("thumbnail_data"));
        }

        cursor.close();

        return data_byte == null ? null : new ByteArrayInputStream(data_byte);
    }

    private InputStream loadVideoData() {

        byte[] data_byte = null;
        Cursor cursor = mStorIOSQLite.get().cursor()
                .withQuery(Query.builder()
                        .table("videos")
                        .columns("thumbnail_data")
                        .where("_id = ?")
                        .whereArgs(id)
                        .build())
                .prepare()
                .executeAsBlocking();

        if (cursor.moveToFirst()) {
            data_byte = cursor.getBlob(cursor.getColumnIndex("thumbnail_data"));
        }

        cursor.close();

        return data_byte == null ? null : new ByteArrayInputStream(data_byte);
    }

    @Override
    public void cleanup() {
        mStorIOSQLite = null;
    }

    /**
     * Does nothing, so a query that has started always runs to the end.
     */
    @Override
    public void cancel() {

    }

    @Override
    public String getId() {
        // Glide uses this string as the cache key.
        return String.valueOf(id);
    }
}
