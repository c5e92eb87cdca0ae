/*
 * Maps each albums row in a StorIO cursor to a new PrivacyAlbum, looking up every column by the
 * names defined in PrivacyAlbumDBHelper.
 */
package com.alsatec.galleryvault.media.Photo.data;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class PrivacyAlbumGetResolver extends DefaultGetResolver<PrivacyAlbum> {
    private Context mContext;

    public PrivacyAlbumGetResolver(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public PrivacyAlbum mapFromCursor(@NonNull Cursor cursor) {
        PrivacyAlbum album = new PrivacyAlbum();
        // Each column is found by name, so the query's projection has to include all four album
        // columns.
        album.setAlbumId(cursor.getInt(cursor.getColumnIndex(PrivacyAlbumDBHelper.COLUMN_ALBUM_ID)));
        album.setAlbumName(cursor.getString(cursor.getColumnIndex(PrivacyAlbumDBHelper.COLUMN_ALBUM_NAME)));
        album.setAlbumType(cursor.getString(cursor.getColumnIndex(PrivacyAlbumDBHelper.COLUMN_ALBUM_TYPE)));
        album.setAlbumDefault(cursor.getInt(cursor.getColumnIndex(PrivacyAlbumDBHelper.COLUMN_ALBUM_DEFAULT)));
        return album;
    }
}
