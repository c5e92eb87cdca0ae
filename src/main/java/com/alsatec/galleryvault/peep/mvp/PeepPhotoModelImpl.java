/*
 * Wraps the peep_photo SQLite table in StorIO for the photo screens. The instance from getInstance
 * builds its StorIOSQLite once, registering put, get and delete resolvers for PeepPhoto, and every
 * method then prepares one StorIO operation on that object. Reads and writes come back as deferred
 * Rx observables that run when subscribed, except loadMsgPhotos, which queries on the calling
 * thread and returns the list. updatePeepPhotos supplies its own resolver so that a bare
 * ContentValues can be written as an update.
 */
package com.alsatec.galleryvault.peep.mvp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.util.Log;

import com.alsatec.galleryvault.peep.bean.PeepPhoto;
import com.alsatec.galleryvault.peep.data.PeepPhotoDBHelper;
import com.alsatec.galleryvault.peep.data.PeepPhotoDeleteResolver;
import com.alsatec.galleryvault.peep.data.PeepPhotoGetResolver;
import com.alsatec.galleryvault.peep.data.PeepPhotoPutResolver;
import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.impl.DefaultStorIOContentResolver;
import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.operations.delete.DeleteResult;
import com.pushtorefresh.storio.sqlite.operations.delete.DeleteResults;
import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;
import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.operations.put.PutResult;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

import java.util.List;

import rx.Observable;

public class PeepPhotoModelImpl implements PeepPhotoMVP.PeepPhotoModel{
    private final static String TAG = "PeepPhotoModelImpl";
    private StorIOSQLite mStorIOSQLite;
    private StorIOContentResolver mSTorIOResolver;
    private Context mContext;
    /**
     * Shared through getInstance; the public constructor still builds separate instances, each
     * with its own StorIOSQLite wrapper.
     */
    private static PeepPhotoModelImpl instance;


    public PeepPhotoModelImpl(Context context) {
        this.mContext = context;
        initDataBase(context);
    }

    /**
     * Synchronized so two threads calling first cannot both create an instance; the application
     * context is kept rather than the caller's, and later calls ignore their argument.
     */
    public static synchronized PeepPhotoModelImpl getInstance(Context context){
        if(instance == null){
            instance = new PeepPhotoModelImpl(context.getApplicationContext());
        }
        return instance;
    }

    private void initDataBase(Context context) {
        PeepPhotoDBHelper helper = PeepPhotoDBHelper.getInstance(context);
        // The type mapping lets get, put and delete with PeepPhoto objects use the three resolvers
        // without naming them per call; loadMsgPhotos and updatePeepPhotos override them per call.
        mStorIOSQLite = DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(helper)
                .addTypeMapping(PeepPhoto.class, SQLiteTypeMapping.<PeepPhoto>builder()
                        .putResolver(new PeepPhotoPutResolver())
                        .getResolver(new PeepPhotoGetResolver())
                        .deleteResolver(new PeepPhotoDeleteResolver())
                        .build())
                .build();
        mSTorIOResolver = DefaultStorIOContentResolver.builder()
                .contentResolver(context.getContentResolver())
                .build();
    }

    @Override
    public Observable<List<PeepPhoto>> loadPeepPhotos() {
        // Emits the whole table, highest _id first, on subscription and, as StorIO get observables
        // do, again after each change to the table, until unsubscribed.
        return mStorIOSQLite
                .get()
                .listOfObjects(PeepPhoto.class)
                .withQuery(Query.builder()
                        .table("peep_photo")
                        .orderBy("_id DESC")
                        .build())
                .prepare()
                .asRxObservable();
    }

    @Override
    public List<PeepPhoto> loadMsgPhotos(int state) {
        // Fetches at most four rows with the given state, reading only origin_path and date_added;
        // e.g. six matching rows with _id 1 to 6 give rows 6, 5, 4, 3.
        return mStorIOSQLite
                .get()
                .listOfObjects(PeepPhoto.class)
                .withQuery(Query.builder()
                        .table("peep_photo")
                        .columns("origin_path",
                                "date_added")
                        .limit(4)
                        .where("state =? ")
                        .whereArgs(state)
                        .orderBy("_id DESC")
                        .build())
                .withGetResolver(new DefaultGetResolver<PeepPhoto>() {
                    @NonNull
                    @Override
                    public PeepPhoto mapFromCursor(@NonNull Cursor cursor) {
                        // Maps just the two selected columns; every other PeepPhoto field stays as
                        // the no-argument constructor leaves it.
                        PeepPhoto peepPhoto = new PeepPhoto();
                        peepPhoto.setOriginPath(cursor.getString(cursor.getColumnIndex("origin_path")));
                        peepPhoto.setDateAdded(cursor.getLong(cursor.getColumnIndex("date_added")));
                        return peepPhoto;
                    }
                })
                .prepare()
                .executeAsBlocking();
    }

    @Override
    public Observable<DeleteResult> deletePeepPhoto(PeepPhoto peepPhoto){
        // The registered PeepPhotoDeleteResolver decides which row goes; nothing runs until
        // subscribed.
        return mStorIOSQLite
                .delete()
                .object(peepPhoto)
                .prepare()
                .asRxObservable();
    }
    @Override
    public Observable<DeleteResults<PeepPhoto>> deletePeepPhotos(List<PeepPhoto> peepPhotos){
        return mStorIOSQLite
                .delete()
                .objects(peepPhotos)
                .prepare()
                .asRxObservable();
    }


    @Override
    public Observable<PutResult> addPeepPhoto(PeepPhoto peepPhoto) {
        Log.d(TAG, "addPeepPhoto: peepPhoto="+peepPhoto);
        // The registered PeepPhotoPutResolver chooses insert or update; the log runs before the
        // write, which waits for a subscriber.
        return mStorIOSQLite
                .put()
                .object(peepPhoto)
                .prepare()
                .asRxObservable();
    }

    /**
     * Sets "state" to the given value on every row whose state is 0; rows with any other state are
     * left as they are, and no row is added.
     */
    @Override
    public Observable<PutResult> updatePeepPhotos(int state) {
        Log.d(TAG, "updatePeepPhoto: ");
        ContentValues contentValues = new ContentValues();
        // Only this column is written, so every other column keeps its value.
        contentValues.put("state",state);
        return mStorIOSQLite
                .put()
                .contentValues(contentValues)
                .withPutResolver(new DefaultPutResolver<ContentValues>(){

                    @NonNull
                    @Override
                    protected InsertQuery mapToInsertQuery(@NonNull ContentValues object) {
                        return null;
                    }

                    @NonNull
                    @Override
                    protected UpdateQuery mapToUpdateQuery(@NonNull ContentValues object) {
                        // The filter is fixed at state 0 whatever value is written: calling with 1
                        // and then 2 leaves the rows at 1, since none is left at 0 after the first
                        // call.
                        return UpdateQuery.builder()
                                .table("peep_photo")
                                .where("state =? ")
                                .whereArgs(0)
                                .build();
                    }

                    @NonNull
                    @Override
                    protected ContentValues mapToContentValues(@NonNull ContentValues object) {
                        // The passed ContentValues already are the row values, so they go through
                        // unchanged.
                        return object;
                    }

                    // Only updates: with no row in state 0 nothing is inserted and 0 rows are
                    // reported updated.
                    @NonNull
                    @Override
                    public PutResult performPut(@NonNull StorIOSQLite storIOSQLite, @NonNull ContentValues object) {
                        // Going straight to lowLevel means mapToInsertQuery is never reached; the
                        // result names peep_photo as the affected table.
                        UpdateQuery updateQuery = mapToUpdateQuery(object);
                        int rows = storIOSQLite.lowLevel().update(updateQuery, mapToContentValues(object));
                        return PutResult.newUpdateResult(rows, updateQuery.table());
                    }
                })
                .prepare()
                .asRxObservable();
    }
}
