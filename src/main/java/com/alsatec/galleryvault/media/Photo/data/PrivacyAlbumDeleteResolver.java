package com.alsatec.galleryvault.media.Photo.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

/**
 * Deletes one albums row, matched by _id.
 */
public class PrivacyAlbumDeleteResolver extends DefaultDeleteResolver<PrivacyAlbum> {
    public PrivacyAlbumDeleteResolver(Context context) {
    }

    @NonNull
    @Override
    protected DeleteQuery mapToDeleteQuery(@NonNull PrivacyAlbum object) {
        return DeleteQuery.builder()
                .table(PrivacyAlbumDBHelper.TABLE_NAME)
                .where(PrivacyAlbumDBHelper.COLUMN_ALBUM_ID + " = ?")
                .whereArgs(object.getAlbumId())
                .build();
    }
}
