/*
 * Turns one row of the peep_photo table into a PeepPhoto for StorIO get queries, copying every
 * column named in PeepPhotoDBHelper, the thumbnail as raw bytes. Columns are found by name with
 * getColumnIndex, so the query has to select all eight; a missing column yields index -1.
 */
package com.alsatec.galleryvault.peep.data;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.alsatec.galleryvault.peep.bean.PeepPhoto;
import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class PeepPhotoGetResolver extends DefaultGetResolver<PeepPhoto> {


    @NonNull
    @Override
    public PeepPhoto mapFromCursor(@NonNull Cursor cursor) {
        PeepPhoto peepPhoto = new PeepPhoto();

        peepPhoto.setId(cursor.getInt(cursor.getColumnIndex(PeepPhotoDBHelper.COLUMN_ID)));
        peepPhoto.setDisplayName(cursor.getString(cursor.getColumnIndex(PeepPhotoDBHelper.COLUMN_DISPLAY_NAME)));
        peepPhoto.setOriginPath(cursor.getString(cursor.getColumnIndex(PeepPhotoDBHelper.COLUMN_ORIGIN_PATH)));
        peepPhoto.setPrivacyPath(cursor.getString(cursor.getColumnIndex(PeepPhotoDBHelper.COLUMN_PRIVATE_PATH)));
        peepPhoto.setThumbnailData(cursor.getBlob(cursor.getColumnIndex(PeepPhotoDBHelper.COLUMN_THUMBNAIL_DATA)));
        // state and date_added are read as numbers though the table declares them text; the cursor
        // converts the stored text.
        peepPhoto.setState(cursor.getInt(cursor.getColumnIndex(PeepPhotoDBHelper.COLUMN_STATE)));
        peepPhoto.setDateAdded(cursor.getLong(cursor.getColumnIndex(PeepPhotoDBHelper.COLUMN_DATE_ADDED)));
        peepPhoto.setCoverColor(cursor.getInt(cursor.getColumnIndex(PeepPhotoDBHelper.COLUMN_COVERCOLOR)));

        return peepPhoto;
    }
}
