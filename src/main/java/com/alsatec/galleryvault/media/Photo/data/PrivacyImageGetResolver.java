/*
 * Maps an images row in a StorIO cursor to a new PrivacyPhoto. The stored private and source paths
 * are each passed with the row's storage_type to StorageUtils.getFullPathByType. If that
 * conversion returns an empty result, the stored string is used as it is. The remaining columns
 * are copied straight into the bean through its setters.
 */
package com.alsatec.galleryvault.media.Photo.data;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.tools.storage.StorageUtils;
import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

public class PrivacyImageGetResolver extends DefaultGetResolver<PrivacyPhoto> {
    
    private Context mContext;
    
    public PrivacyImageGetResolver(Context context) {
        mContext = context;
    }
    
    @NonNull
    @Override
    public PrivacyPhoto mapFromCursor(@NonNull Cursor cursor) {
        PrivacyPhoto image = new PrivacyPhoto();
        // Read first because both path conversions below need the storage type.
        int storageType = cursor.getInt(cursor.getColumnIndex(PrivacyImageDBHelper.COLUMN_STORAGE_TYPE));
        //需要将存在数据库中的路径映射到对应的盘中
        String privPathStoraged = cursor.getString(cursor.getColumnIndex(PrivacyImageDBHelper.COLUMN_PRIVATE_PATH));
        String privPath = StorageUtils.getFullPathByType(mContext, privPathStoraged, storageType);
        String sourcePathStoraged = cursor.getString(cursor.getColumnIndex(PrivacyImageDBHelper.COLUMN_SOURCE_PATH));
        String sourcePath = StorageUtils.getFullPathByType(mContext, sourcePathStoraged, storageType);
        image.setId(cursor.getInt(cursor.getColumnIndex(PrivacyImageDBHelper.COLUMN_ID)));
        image.setAlbumId(cursor.getInt(cursor.getColumnIndex(PrivacyImageDBHelper.COLUMN_ALBUM_ID)));
        // If getFullPathByType returns null or an empty string, the path is kept exactly as stored
        // rather than left empty.
        image.setSourcePath(TextUtils.isEmpty(sourcePath) ? sourcePathStoraged : sourcePath);
        image.setPrivacyPath(TextUtils.isEmpty(privPath) ? privPathStoraged : privPath);
        image.setDateAdded(cursor.getString(cursor.getColumnIndex(PrivacyImageDBHelper.COLUMN_DATE_ADDED)));
        image.setTitle(cursor.getString(cursor.getColumnIndex(PrivacyImageDBHelper.COLUMN_TITLE)));
        image.setMimeType(cursor.getString(cursor.getColumnIndex(PrivacyImageDBHelper.COLUMN_MIME_TYPE)));
        image.setWidth(cursor.getString(cursor.getColumnIndex(PrivacyImageDBHelper.COLUMN_WIDTH)));
        image.setHeight(cursor.getString(cursor.getColumnIndex(PrivacyImageDBHelper.COLUMN_HEIGHT)));
        // The same storage type is kept on the bean so the put and delete resolvers can convert
        // the paths back with matching type.
        image.setStorageType(storageType);
        image.setBucketName(cursor.getString(cursor.getColumnIndex(PrivacyImageDBHelper.COLUMN_BUCKETNAME)));
        return image;
    }
}
