/*
 * Tells StorIO how to write a PeepPhoto: mapToContentValues supplies the column values, the insert
 * query names the table, and the update query picks the row by _id. DefaultPutResolver runs the
 * update first and inserts when it matches no row. _id is never put into the values, so on insert
 * SQLite assigns it and on update it stays unchanged.
 */
package com.alsatec.galleryvault.peep.data;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.util.Log;

import com.alsatec.galleryvault.peep.bean.PeepPhoto;
import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class PeepPhotoPutResolver extends DefaultPutResolver<PeepPhoto> {
    private static final String TAG = "PeepPhotoPutResolver";

    @NonNull
    @Override
    protected InsertQuery mapToInsertQuery(@NonNull PeepPhoto object) {
        return InsertQuery.builder()
                .table(PeepPhotoDBHelper.TABLE_PEEP_PHOTO)
                .build();
    }

    @NonNull
    @Override
    protected UpdateQuery mapToUpdateQuery(@NonNull PeepPhoto object) {
        return UpdateQuery.builder()
                .table(PeepPhotoDBHelper.TABLE_PEEP_PHOTO)
                .where(PeepPhotoDBHelper.COLUMN_ID + " = ? ")
                .whereArgs(object.getId())
                .build();
    }

    @NonNull
    @Override
    protected ContentValues mapToContentValues(@NonNull PeepPhoto object) {
        Log.d(TAG, "mapToContentValues: object=" + object);
        ContentValues values = new ContentValues();
        values.put(PeepPhotoDBHelper.COLUMN_DISPLAY_NAME, object.getDisplayName());
        values.put(PeepPhotoDBHelper.COLUMN_ORIGIN_PATH, object.getOriginPath());
        values.put(PeepPhotoDBHelper.COLUMN_PRIVATE_PATH, object.getPrivacyPath());
        // Thumbnail bytes go into the BLOB column as they are; a null array stores NULL.
        values.put(PeepPhotoDBHelper.COLUMN_THUMBNAIL_DATA, object.getThumbnailData());
        values.put(PeepPhotoDBHelper.COLUMN_STATE, object.getState());
        values.put(PeepPhotoDBHelper.COLUMN_DATE_ADDED, object.getDateAdded());
        values.put(PeepPhotoDBHelper.COLUMN_COVERCOLOR, object.getCoverColor());

        return values;
    }
}
