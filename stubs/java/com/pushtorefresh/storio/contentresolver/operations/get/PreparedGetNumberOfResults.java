/*
 * Stand-in for StorIO content-resolver 1.x's PreparedGetNumberOfResults (not served by a registry):
 * counts the rows a query returns.
 */
package com.pushtorefresh.storio.contentresolver.operations.get;

import android.content.ContentResolver;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.contentresolver.queries.Query;

public class PreparedGetNumberOfResults {

    private final ContentResolver contentResolver;
    private final Query query;

    PreparedGetNumberOfResults(ContentResolver contentResolver, Query query) {
        this.contentResolver = contentResolver;
        this.query = query;
    }

    @NonNull
    public Integer executeAsBlocking() {
        Cursor cursor = query.query(contentResolver);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public static class Builder {
        private final ContentResolver contentResolver;
        private Query query;

        /**
         * The builder takes a plain ContentResolver, where StorIO's builder takes its own
         * StorIOContentResolver and reads the count through it.
         */
        public Builder(@NonNull ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @NonNull
        public Builder withQuery(@NonNull Query query) {
            this.query = query;
            return this;
        }

        @NonNull
        public PreparedGetNumberOfResults prepare() {
            return new PreparedGetNumberOfResults(contentResolver, query);
        }
    }
}
