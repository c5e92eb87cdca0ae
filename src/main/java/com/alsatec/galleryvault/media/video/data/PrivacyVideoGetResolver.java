/*
 * Builds a PrivacyVideo from one row of the videos table for StorIO reads. The stored source and
 * private paths do not include their storage location. Each is expanded to a full path with
 * StorageUtils.getFullPathByType, using the row's storage_type. That reverses what
 * PrivacyVideoPutResolver strips when writing. The thumbnail_data column is not read into the
 * object.
 */
package com.alsatec.galleryvault.media.video.data;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.tools.storage.StorageUtils;
import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class PrivacyVideoGetResolver extends DefaultGetResolver<PrivacyVideo> {

    private Context mContext;

    public PrivacyVideoGetResolver(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public PrivacyVideo mapFromCursor(@NonNull Cursor cursor) {
        PrivacyVideo video = new PrivacyVideo();
        // The storage type is read first because both stored paths need it to be expanded.
        int storageType =
                cursor.getInt(cursor.getColumnIndex(PrivacyVideoDBHelper.COLUMN_STORAGE_TYPE));

        String privPathStoraged = cursor.getString(cursor.getColumnIndex(PrivacyVideoDBHelper.COLUMN_PRIVATE_PATH));
        // The private path and the source path are expanded with the same storage type, so both
        // must have been stored relative to the same location.
        String privPath = StorageUtils.getFullPathByType(mContext, privPathStoraged, storageType);

        String sourcePathStoraged =
                cursor.getString(cursor.getColumnIndex(PrivacyVideoDBHelper.COLUMN_SOURCE_PATH));

        String sourcePath = StorageUtils.getFullPathByType(mContext, sourcePathStoraged, storageType);

        video.setId(cursor.getInt(cursor.getColumnIndex(PrivacyVideoDBHelper.COLUMN_ID)));
        video.setSourcePath(sourcePath);
        video.setPrivacyPath(privPath);
        video.setTitle(cursor.getString(cursor.getColumnIndex(PrivacyVideoDBHelper.COLUMN_TITLE)));
        video.setDisplayName(cursor.getString(cursor.getColumnIndex(PrivacyVideoDBHelper.COLUMN_DISPLAY_NAME)));
        video.setMimeType(cursor.getString(cursor.getColumnIndex(PrivacyVideoDBHelper.COLUMN_MIME_TYPE)));
        // size and durations are stored as text and are parsed back to long here.
        video.setSize(cursor.getLong(cursor.getColumnIndex(PrivacyVideoDBHelper.COLUMN_SIZE)));
        video.setDurations(cursor.getLong(cursor.getColumnIndex(PrivacyVideoDBHelper.COLUMN_DURATIONS)));
        video.setStorageType(storageType);
        // Rows copied during a schema upgrade have a null bucket_name, so this can be null.
        video.setBucketName(cursor.getString(cursor.getColumnIndex(PrivacyVideoDBHelper.COLUMN_BUCKETNAME)));
        return video;
    }
}
