/*
 * Builds the StorIO delete for one PrivacyPhoto, matching its images row by _id. Before building
 * the query it rewrites the photo's private and source paths with
 * StorageUtils.getRemovedStorageTypePath, the same conversion the put resolver applies before
 * storing. This changes the object the caller passed in.
 */
package com.alsatec.galleryvault.media.Photo.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.tools.storage.StorageUtils;
import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class PrivacyImageDeleteResolver extends DefaultDeleteResolver<PrivacyPhoto> {
    private Context mContext;

    public PrivacyImageDeleteResolver(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    protected DeleteQuery mapToDeleteQuery(@NonNull PrivacyPhoto object) {
        // These setters change the caller's object, so after a delete it holds the converted paths
        // rather than the full paths the get resolver produced.
        object.setPrivacyPath(StorageUtils.getRemovedStorageTypePath(mContext, object.getPrivacyPath(), object.getStorageType()));
        object.setSourcePath(StorageUtils.getRemovedStorageTypePath(mContext, object.getSourcePath(), object.getStorageType()));
        return DeleteQuery.builder()
                .table(PrivacyImageDBHelper.TABLE_NAME)
                .where(PrivacyImageDBHelper.COLUMN_ID + " = ?")
                .whereArgs(object.getId())
                .build();
    }
}
