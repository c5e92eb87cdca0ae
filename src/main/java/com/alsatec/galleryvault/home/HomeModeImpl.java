/*
 * Provides the home screen's data through one shared instance. It reads the message to show
 * through HomeMsgTool and the album list through a StorIO SQLite wrapper, and writes albums
 * straight to the helper's SQLiteDatabase. The constructor is private, so getInstance is the only
 * way in; it keeps the application context and builds the database access once, so every later
 * call works on the same helper. Reads come back as RxJava Observables, while writes run
 * synchronously on the caller's thread.
 */
package com.alsatec.galleryvault.home;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alsatec.galleryvault.bean.homemsg.HomeMsgItem;
import com.alsatec.galleryvault.home.msg.HomeMsgTool;
import com.alsatec.galleryvault.home.msg.news.NewsUtils;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.galleryvault.media.Photo.data.PrivacyAlbumDBHelper;
import com.alsatec.galleryvault.media.Photo.data.PrivacyAlbumDeleteResolver;
import com.alsatec.galleryvault.media.Photo.data.PrivacyAlbumGetResolver;
import com.alsatec.galleryvault.media.Photo.data.PrivacyAlbumPutResolver;
import com.alsatec.tools.home.IHomeMsgFactory;
import com.alsatec.tools.home.msg.HomeMsg;
import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.impl.DefaultStorIOContentResolver;
import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.queries.Query;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 主页面数据。
 */

public class HomeModeImpl implements HomeMVP.IHomeModel {
    private static HomeModeImpl homeModeImpl;
    private Context mContext;
    private StorIOSQLite mStorIOSQLite;
    private PrivacyAlbumDBHelper mDBHelper;
    private StorIOContentResolver mSTorIOResolver;

    /**
     * Synchronized so two threads cannot each see null and build two instances. The context passed
     * on later calls is ignored.
     */
    public static synchronized HomeModeImpl getInstance(Context context) {
        if (homeModeImpl == null) {
            homeModeImpl = new HomeModeImpl(context);
        }
        return homeModeImpl;
    }

    private HomeModeImpl(Context context) {
        // Keeps the application context, so the process-wide instance does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
        initDatabase();
    }

    private void initDatabase() {
        mDBHelper = PrivacyAlbumDBHelper.getInstance(mContext);
        // Maps PrivacyAlbum to rows through the custom put, get and delete resolvers, so StorIO
        // operations on that class go through them.
        mStorIOSQLite = DefaultStorIOSQLite.builder().sqliteOpenHelper(mDBHelper).addTypeMapping(PrivacyAlbum.class,
                SQLiteTypeMapping.<PrivacyAlbum>builder().putResolver(new PrivacyAlbumPutResolver(mContext))
                        .getResolver(new PrivacyAlbumGetResolver(mContext))
                        .deleteResolver(new PrivacyAlbumDeleteResolver(mContext)).build()).build();
        mSTorIOResolver = DefaultStorIOContentResolver.builder().contentResolver(mContext.getContentResolver()).build();
    }

    @Override
    public Observable<HomeMsg> getHomeMsgItemObservable() {
        // Emits exactly one value per subscription, on the subscribing thread, and then completes.
        // The value is the message that the factory for the current item's type returns, or null
        // when no item is to be shown, so subscribers must accept null.
        return Observable.create(new Observable.OnSubscribe<HomeMsg>() {
            @Override
            public void call(Subscriber<? super HomeMsg> subscriber) {
                HomeMsgItem showHomeMsgItem = HomeMsgTool.getIns(mContext).getShowHomeMsgItem();
                if (showHomeMsgItem != null) {
                    int msgType = showHomeMsgItem.getMsgType();
                    IHomeMsgFactory homeMsgFactoty = HomeMsgTool.getHomeMsgFactoty(msgType);
                    HomeMsg homeMsg = homeMsgFactoty.getHomeMsg();
                    subscriber.onNext(homeMsg);

                } else {
                    subscriber.onNext(null);
                }
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable<List<PrivacyAlbum>> getAddedAlbumsetObservable() {
    // Reads every row of albums, oldest _id first; the get resolver registered in initDatabase
    // turns each row into a PrivacyAlbum.
    return mStorIOSQLite.get()
            .listOfObjects(PrivacyAlbum.class)
            .withQuery(Query.builder()
                    .table("albums")
                    .orderBy("_id ASC")
                    .build())
            .prepare()
            .asRxObservable();
    }

    @Override
    public int insertAlbumsetToDB(PrivacyAlbum album) {
        // Stays -1 when the helper is null. SQLiteDatabase.insert also returns -1 on failure and
        // otherwise the new row id, so callers can test for -1.
        int insertId = -1;
        ContentValues values = new ContentValues();
        values.put("album_name", album.getAlbumName());
        values.put("album_type", album.getAlbumType());
        values.put("album_default", album.getAlbumDefault());
        if (mDBHelper != null) {
            SQLiteDatabase writableDatabase = mDBHelper.getWritableDatabase();
            // The database stays open: the helper shares it with queries running on other threads.
            insertId = (int) writableDatabase.insert("albums", null, values);
        }
                Log.v("GifHeaderParser", "insertAlbumsetToDB,album :" + album + ",insertId :" + insertId);
        return insertId;
    }

    @Override
    public void delAlbumsetFromDB(int id) {
        // The delete count is only logged; callers are not told whether a row was removed.
        int result = -1;
        if (mDBHelper != null) {
            SQLiteDatabase writableDatabase = mDBHelper.getWritableDatabase();
            result = writableDatabase.delete("albums", "_id = " + id, null);
                Log.v("GifHeaderParser", "delAlbumsetFromDB,id :" + id + ",result:" + result);
        }


    }

    @Override
    public void updateAlbumsetInDB(int id) {

    }

    @Override
    public void observableNews() {
        if (mContext != null) {
            NewsUtils.observableNewsBean(mContext);
        }
    }
}
