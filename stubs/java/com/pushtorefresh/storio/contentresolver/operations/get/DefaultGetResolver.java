/*
 * Stand-in for StorIO content-resolver 1.x's DefaultGetResolver (not served by a registry):
 * maps one cursor row to an object.
 */
package com.pushtorefresh.storio.contentresolver.operations.get;

import android.database.Cursor;
import android.support.annotation.NonNull;

public abstract class DefaultGetResolver<T> {

    @NonNull
    public abstract T mapFromCursor(@NonNull Cursor cursor);
}
