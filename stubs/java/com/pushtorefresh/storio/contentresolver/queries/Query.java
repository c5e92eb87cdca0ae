/*
 * Stand-in for StorIO content-resolver 1.x's Query (not served by a registry): uri, columns, where,
 * where args and sort order of a ContentResolver query.
 */
package com.pushtorefresh.storio.contentresolver.queries;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

public class Query {

    private final Uri uri;
    private final String[] columns;
    private final String where;
    private final String[] whereArgs;
    private final String sortOrder;

    private Query(Builder builder) {
        uri = builder.uri;
        columns = builder.columns;
        where = builder.where;
        whereArgs = builder.whereArgs;
        sortOrder = builder.sortOrder;
    }

    /** Runs this query; the caller closes the cursor. */
    public Cursor query(@NonNull ContentResolver contentResolver) {
        // Runs the query straight through the given ContentResolver, where StorIO's own Query is a
        // value object with no such method and is run by StorIOContentResolver.
        return contentResolver.query(uri, columns, where, whereArgs, sortOrder);
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    /** Empty where args stand for none; other values are passed as their strings. */
    static String[] toStrings(Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        return strings;
    }

    public static class Builder {
        private Uri uri;
        private String[] columns;
        private String where;
        private String[] whereArgs;
        private String sortOrder;

        @NonNull
        public Builder uri(@NonNull Uri uri) {
            this.uri = uri;
            return this;
        }

        @NonNull
        public Builder columns(String... columns) {
            this.columns = columns;
            return this;
        }

        @NonNull
        public Builder where(String where) {
            this.where = where;
            return this;
        }

        @NonNull
        public Builder whereArgs(Object... whereArgs) {
            this.whereArgs = toStrings(whereArgs);
            return this;
        }

        @NonNull
        public Builder sortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        @NonNull
        public Query build() {
            if (uri == null) {
                throw new IllegalStateException("Please specify uri");
            }
            return new Query(this);
        }
    }
}
