/*
 * Maps a PrivacyVideo to a StorIO delete of the videos row whose _id equals the object's id; no
 * other field is used.
 */
package com.alsatec.galleryvault.media.video.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

public class PrivacyVideoDeleteResolver extends DefaultDeleteResolver<PrivacyVideo> {

    private Context mContext;

    public PrivacyVideoDeleteResolver(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    @Override
    protected DeleteQuery mapToDeleteQuery(@NonNull PrivacyVideo object) {

        // The id is bound as an argument to the placeholder; if no row has that id, nothing is
        // deleted.
        return DeleteQuery.builder()
                .table(PrivacyVideoDBHelper.TABLE_VIDEO)
                .where(PrivacyVideoDBHelper.COLUMN_ID + " = ?")
                .whereArgs(object.getId())
                .build();
    }
}
