/*
 * Stand-in for StorIO content-resolver 1.x (com.pushtorefresh.storio.contentresolver, not served by a registry):
 * only the calls this app makes. Gets and deletes run for real over the ContentResolver it wraps.
 */
package com.pushtorefresh.storio.contentresolver;

import android.content.ContentResolver;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.pushtorefresh.storio.contentresolver.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.contentresolver.operations.get.DefaultGetResolver;
import com.pushtorefresh.storio.contentresolver.operations.get.PreparedGetNumberOfResults;
import com.pushtorefresh.storio.contentresolver.queries.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

public class StorIOContentResolver {

    protected final ContentResolver contentResolver;

    protected StorIOContentResolver(@NonNull ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @NonNull
    public Get get() {
        return new Get();
    }

    @NonNull
    public Delete delete() {
        return new Delete();
    }

    public class Get {
        @NonNull
        public <T> GetListOfObjects<T> listOfObjects(@NonNull Class<T> type) {
            return new GetListOfObjects<T>();
        }

        @NonNull
        public PreparedGetNumberOfResults.Builder numberOfResults() {
            return new PreparedGetNumberOfResults.Builder(contentResolver);
        }
    }

    /** Builder and prepared operation in one: each row of the query mapped by the get resolver. */
    public class GetListOfObjects<T> {
        private Query query;
        private DefaultGetResolver<T> getResolver;

        @NonNull
        public GetListOfObjects<T> withQuery(@NonNull Query query) {
            this.query = query;
            return this;
        }

        @NonNull
        public GetListOfObjects<T> withGetResolver(@NonNull DefaultGetResolver<T> getResolver) {
            this.getResolver = getResolver;
            return this;
        }

        @NonNull
        public GetListOfObjects<T> prepare() {
            return this;
        }

        @NonNull
        public List<T> executeAsBlocking() {
            List<T> list = new ArrayList<T>();
            // Errors from the query or the mapping come out as they are thrown, whereas the public
            // StorIO wraps them in StorIOException.
            Cursor cursor = query.query(contentResolver);
            if (cursor == null) {
                return list;
            }
            try {
                while (cursor.moveToNext()) {
                    list.add(getResolver.mapFromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
            return list;
        }

        @NonNull
        public Observable<List<T>> asRxObservable() {
            // The public StorIO observable watches the query's Uri and emits again on each change;
            // this one runs the query once per subscription and then completes.
            return Observable.fromCallable(new Callable<List<T>>() {
                @Override
                public List<T> call() {
                    return executeAsBlocking();
                }
            });
        }
    }

    public class Delete {
        @NonNull
        public <T> DeleteByObjects<T> objects(@NonNull Collection<T> objects) {
            return new DeleteByObjects<T>(objects);
        }
    }

    /** Builder and prepared operation in one: deletes each object by its delete query; emits the rows deleted. */
    public class DeleteByObjects<T> {
        private final Collection<T> objects;
        private DefaultDeleteResolver<T> deleteResolver;

        DeleteByObjects(Collection<T> objects) {
            this.objects = objects;
        }

        @NonNull
        public DeleteByObjects<T> withDeleteResolver(@NonNull DefaultDeleteResolver<T> deleteResolver) {
            this.deleteResolver = deleteResolver;
            return this;
        }

        @NonNull
        public DeleteByObjects<T> prepare() {
            return this;
        }

        @NonNull
        public Integer executeAsBlocking() {
            int deleted = 0;
            for (T object : objects) {
                deleted += deleteResolver.performDelete(contentResolver, object);
            }
            return deleted;
        }

        @NonNull
        public Observable<Integer> asRxObservable() {
            return Observable.fromCallable(new Callable<Integer>() {
                @Override
                public Integer call() {
                    return executeAsBlocking();
                }
            });
        }
    }
}
