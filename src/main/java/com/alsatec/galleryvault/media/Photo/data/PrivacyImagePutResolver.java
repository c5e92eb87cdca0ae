/*
 * Turns a PrivacyPhoto into the StorIO insert or update for the images table. DefaultPutResolver
 * uses mapToContentValues for both: the insert names only the table, while the update matches the
 * row by _id. Both paths are converted with getRemovedStorageTypePath for the photo's storage type
 * before they are stored, the reverse of the get resolver's expansion. Unlike the delete resolver,
 * this leaves the PrivacyPhoto object unchanged.
 */
package com.alsatec.galleryvault.media.Photo.data;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.tools.storage.StorageUtils;
import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class PrivacyImagePutResolver extends DefaultPutResolver<PrivacyPhoto> {
    private Context mContext;

    public PrivacyImagePutResolver(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    protected InsertQuery mapToInsertQuery(@NonNull PrivacyPhoto object) {
        // The content values never include _id, so on insert SQLite assigns a new autoincrement
        // id.
        return InsertQuery.builder().table(PrivacyImageDBHelper.TABLE_NAME).build();
    }

    @NonNull
    @Override
    protected UpdateQuery mapToUpdateQuery(@NonNull PrivacyPhoto object) {
        // DefaultPutResolver decides between this update and the insert above, and an update
        // touches only the row whose _id equals the photo's id.
        return UpdateQuery.builder()
                .table(PrivacyImageDBHelper.TABLE_NAME)
                .where(PrivacyImageDBHelper.COLUMN_ID + " = ?")
                .whereArgs(object.getId())
                .build();
    }

    @NonNull
    @Override
    protected ContentValues mapToContentValues(@NonNull PrivacyPhoto object) {
        ContentValues values = new ContentValues();
        // The converted paths go into local variables, so the caller's object keeps its full
        // paths.
        String privatePath = StorageUtils.getRemovedStorageTypePath(mContext, object.getPrivacyPath(), object.getStorageType());
        String sourcePath = StorageUtils.getRemovedStorageTypePath(mContext, object.getSourcePath(), object.getStorageType());
        values.put(PrivacyImageDBHelper.COLUMN_ALBUM_ID, object.getAlbumId());
        values.put(PrivacyImageDBHelper.COLUMN_SOURCE_PATH, sourcePath);
        values.put(PrivacyImageDBHelper.COLUMN_PRIVATE_PATH, privatePath);
        values.put(PrivacyImageDBHelper.COLUMN_TITLE, object.getTitle());
        values.put(PrivacyImageDBHelper.COLUMN_DATE_ADDED, object.getDateAdded());
        values.put(PrivacyImageDBHelper.COLUMN_MIME_TYPE, object.getMimeType());
        values.put(PrivacyImageDBHelper.COLUMN_WIDTH, object.getWidth());
        values.put(PrivacyImageDBHelper.COLUMN_HEIGHT, object.getHeight());
        // The thumbnail is written here, but the get resolver never reads it back, so a photo
        // without one keeps the stored thumbnail.
        if (object.getThumbnailData() != null) {
            values.put(PrivacyImageDBHelper.COLUMN_THUMBNAIL_DATA, object.getThumbnailData());
        }
        // Stored next to the converted paths so the get resolver can expand them using the same
        // storage type.
        values.put(PrivacyImageDBHelper.COLUMN_STORAGE_TYPE, object.getStorageType());
        values.put(PrivacyImageDBHelper.COLUMN_BUCKETNAME, object.getBucketName());
        return values;
    }
}
