package com.alsatec.galleryvault.media.Photo.data;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

/**
 * Writes one albums row; updates match on _id.
 */
public class PrivacyAlbumPutResolver extends DefaultPutResolver<PrivacyAlbum> {
    public PrivacyAlbumPutResolver(Context context) {
    }

    @NonNull
    @Override
    protected InsertQuery mapToInsertQuery(@NonNull PrivacyAlbum object) {
        return InsertQuery.builder().table(PrivacyAlbumDBHelper.TABLE_NAME).build();
    }

    @NonNull
    @Override
    protected UpdateQuery mapToUpdateQuery(@NonNull PrivacyAlbum object) {
        return UpdateQuery.builder()
                .table(PrivacyAlbumDBHelper.TABLE_NAME)
                .where(PrivacyAlbumDBHelper.COLUMN_ALBUM_ID + " = ?")
                .whereArgs(object.getAlbumId())
                .build();
    }

    @NonNull
    @Override
    protected ContentValues mapToContentValues(@NonNull PrivacyAlbum object) {
        ContentValues values = new ContentValues();
        values.put(PrivacyAlbumDBHelper.COLUMN_ALBUM_NAME, object.getAlbumName());
        values.put(PrivacyAlbumDBHelper.COLUMN_ALBUM_TYPE, object.getAlbumType());
        values.put(PrivacyAlbumDBHelper.COLUMN_ALBUM_DEFAULT, object.getAlbumDefault());
        return values;
    }
}
