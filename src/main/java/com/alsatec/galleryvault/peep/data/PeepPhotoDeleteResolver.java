/*
 * Tells StorIO how to delete a PeepPhoto: remove the peep_photo row whose _id equals the object's
 * id. Only the id is matched, so the other fields play no part.
 */
package com.alsatec.galleryvault.peep.data;

import android.support.annotation.NonNull;

import com.alsatec.galleryvault.peep.bean.PeepPhoto;
import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class PeepPhotoDeleteResolver extends DefaultDeleteResolver<PeepPhoto> {

    @NonNull
    @Override
    protected DeleteQuery mapToDeleteQuery(@NonNull PeepPhoto peepPhoto) {
        return DeleteQuery.builder()
                .table(PeepPhotoDBHelper.TABLE_PEEP_PHOTO)
                .where(PeepPhotoDBHelper.COLUMN_ID + " = ? ")
                .whereArgs(peepPhoto.getId())
                .build();
    }
}
