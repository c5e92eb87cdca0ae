/*
 * Stand-in for StorIO content-resolver 1.x's DefaultStorIOContentResolver (not served by a registry):
 * the builder that wraps a ContentResolver.
 */
package com.pushtorefresh.storio.contentresolver.impl;

import android.content.ContentResolver;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;

public class DefaultStorIOContentResolver extends StorIOContentResolver {

    private DefaultStorIOContentResolver(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private ContentResolver contentResolver;

        @NonNull
        public Builder contentResolver(@NonNull ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
            return this;
        }

        @NonNull
        public DefaultStorIOContentResolver build() {
            if (contentResolver == null) {
                throw new IllegalStateException("Please specify content resolver");
            }
            return new DefaultStorIOContentResolver(contentResolver);
        }
    }
}
