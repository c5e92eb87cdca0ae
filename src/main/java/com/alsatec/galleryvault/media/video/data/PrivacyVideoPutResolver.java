/*
 * Maps a PrivacyVideo to the insert query, update query and column values that StorIO uses to save
 * it. StorIO chooses between insert and update; the update matches the row by _id. Before storing,
 * both paths have their storage-specific prefix removed based on the video's storage type. That
 * storage type is also written, so PrivacyVideoGetResolver can rebuild the full paths.
 */
package com.alsatec.galleryvault.media.video.data;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.tools.storage.StorageUtils;
import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class PrivacyVideoPutResolver extends DefaultPutResolver<PrivacyVideo> {

    private Context mContext;

    public PrivacyVideoPutResolver(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    @Override
    protected InsertQuery mapToInsertQuery(@NonNull PrivacyVideo object) {
        // The values never contain _id, so an insert gets the next autoincrement id from SQLite.
        return InsertQuery.builder()
                .table(PrivacyVideoDBHelper.TABLE_VIDEO)
                .build();
    }

    @NonNull
    @Override
    protected UpdateQuery mapToUpdateQuery(@NonNull PrivacyVideo object) {
        // Updates only the row whose _id matches the object's id; every other column is
        // overwritten from mapToContentValues.
        return UpdateQuery.builder()
                .table(PrivacyVideoDBHelper.TABLE_VIDEO)
                .where(PrivacyVideoDBHelper.COLUMN_ID + " = ?")
                .whereArgs(object.getId())
                .build();
    }

    @NonNull
    @Override
    protected ContentValues mapToContentValues(@NonNull PrivacyVideo object) {
        ContentValues values = new ContentValues();

        String privatePath =
                StorageUtils.getRemovedStorageTypePath(mContext, object.getPrivacyPath(), object.getStorageType());

        String sourcePath = StorageUtils.getRemovedStorageTypePath(mContext, object.getSourcePath(), object.getStorageType());

        // The source path is stored in its shortened form as well, relative to the same storage
        // type.
        values.put(PrivacyVideoDBHelper.COLUMN_SOURCE_PATH, sourcePath);
        values.put(PrivacyVideoDBHelper.COLUMN_PRIVATE_PATH, privatePath);
        values.put(PrivacyVideoDBHelper.COLUMN_TITLE, object.getTitle());
        values.put(PrivacyVideoDBHelper.COLUMN_DISPLAY_NAME, object.getDisplayName());
        values.put(PrivacyVideoDBHelper.COLUMN_MIME_TYPE, object.getMimeType());
        values.put(PrivacyVideoDBHelper.COLUMN_SIZE, object.getSize());
        values.put(PrivacyVideoDBHelper.COLUMN_DURATIONS, object.getDurations());
        // The thumbnail bytes are saved as a BLOB in this column.
        values.put(PrivacyVideoDBHelper.COLUMN_THUMBNAIL_DATA, object.getThumbnailData());
        values.put(PrivacyVideoDBHelper.COLUMN_STORAGE_TYPE, object.getStorageType());
        values.put(PrivacyVideoDBHelper.COLUMN_BUCKETNAME, object.getBucketName());
        return values;
    }
}
