/*
 * Stand-in for StorIO content-resolver 1.x's DeleteQuery (not served by a registry): uri, where and
 * where args of a ContentResolver delete.
 */
package com.pushtorefresh.storio.contentresolver.queries;

import android.content.ContentResolver;
import android.net.Uri;
import android.support.annotation.NonNull;

public class DeleteQuery {

    private final Uri uri;
    private final String where;
    private final String[] whereArgs;

    private DeleteQuery(Builder builder) {
        uri = builder.uri;
        where = builder.where;
        whereArgs = builder.whereArgs;
    }

    /** Runs this delete; returns the number of rows deleted. */
    public int delete(@NonNull ContentResolver contentResolver) {
        // Runs the delete straight through the given ContentResolver; StorIO's own DeleteQuery is
        // a value object with no such method and is run by StorIOContentResolver.
        return contentResolver.delete(uri, where, whereArgs);
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Uri uri;
        private String where;
        private String[] whereArgs;

        @NonNull
        public Builder uri(@NonNull Uri uri) {
            this.uri = uri;
            return this;
        }

        @NonNull
        public Builder where(String where) {
            this.where = where;
            return this;
        }

        @NonNull
        public Builder whereArgs(Object... whereArgs) {
            this.whereArgs = Query.toStrings(whereArgs);
            return this;
        }

        @NonNull
        public DeleteQuery build() {
            if (uri == null) {
                throw new IllegalStateException("Please specify uri");
            }
            return new DeleteQuery(this);
        }
    }
}
