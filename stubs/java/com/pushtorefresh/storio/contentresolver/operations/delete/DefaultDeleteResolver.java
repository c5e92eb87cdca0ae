/*
 * Stand-in for StorIO content-resolver 1.x's DefaultDeleteResolver (not served by a registry):
 * deletes an object by the query it maps it to.
 */
package com.pushtorefresh.storio.contentresolver.operations.delete;

import android.content.ContentResolver;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.contentresolver.queries.DeleteQuery;

public abstract class DefaultDeleteResolver<T> {

    @NonNull
    protected abstract DeleteQuery mapToDeleteQuery(@NonNull T object);

    /** Returns the number of rows deleted. */
    public int performDelete(@NonNull ContentResolver contentResolver, @NonNull T object) {
        return mapToDeleteQuery(object).delete(contentResolver);
    }
}
