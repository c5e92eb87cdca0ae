/*
 * Opens the peep photo SQLite database through a singleton helper, with one table whose columns
 * are named by the public constants the StorIO get, put and delete resolvers use. The helper is
 * built on a PeepPhotoDatabaseContext, so the database file lives in the peep photo directory
 * instead of the app's default database folder. At version 1 onCreate builds the table; a version
 * change drops it and recreates it empty.
 */
package com.alsatec.galleryvault.peep.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PeepPhotoDBHelper extends SQLiteOpenHelper {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DISPLAY_NAME = "display_name";
    public static final String COLUMN_ORIGIN_PATH = "origin_path";
    public static final String COLUMN_PRIVATE_PATH = "private_path";
    public static final String COLUMN_THUMBNAIL_DATA = "thumbnail_data";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_DATE_ADDED = "date_added";
    public static final String COLUMN_COVERCOLOR = "coverColor";
    public static final String TABLE_PEEP_PHOTO = "peep_photo";

    private static final String TAG = "PeepPhotoDBHelper";

    private static PeepPhotoDBHelper mPeepPhotoDBHelperInstance;
    private static final String DATABASE_NAME = "peepphoto.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * state and date_added are declared text while the resolvers write and read them as numbers;
     * SQLite's text affinity stores those numbers as text, and the cursor converts them back when
     * read.
     */
    private static final String CREATE_PHOTO_TABLE = "create table " + TABLE_PEEP_PHOTO + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_DISPLAY_NAME + " text, "
            + COLUMN_ORIGIN_PATH + " text, "
            + COLUMN_PRIVATE_PATH + " text, "
            + COLUMN_THUMBNAIL_DATA + " BLOB, "
            + COLUMN_STATE + " text, "
            + COLUMN_DATE_ADDED + " text, "
            + COLUMN_COVERCOLOR + " integer"
            + ");";


    private PeepPhotoDBHelper(Context context) {
        // Wrapping the application context means the helper holds no Activity.
        super(new PeepPhotoDatabaseContext(context.getApplicationContext()), DATABASE_NAME, null,
                DATABASE_VERSION);
    }

    /**
     * Creates the helper on the first call; later calls return it and ignore their context.
     */
    public static PeepPhotoDBHelper getInstance(Context context) {
        if (mPeepPhotoDBHelperInstance == null) {
            mPeepPhotoDBHelperInstance = new PeepPhotoDBHelper(context);
        }
        return mPeepPhotoDBHelperInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_PHOTO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Dropping first is needed because the create statement has no IF NOT EXISTS.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PEEP_PHOTO);
        onCreate(db);
    }
}
