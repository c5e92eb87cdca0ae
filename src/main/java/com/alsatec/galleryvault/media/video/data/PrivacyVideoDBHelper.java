/*
 * Creates and upgrades the SQLite table of vault videos. It uses VideoDatabaseContext so the
 * database file lives in the private video directory. getInstance lazily creates one shared
 * helper. When the stored schema version differs, onUpgrade rebuilds the table inside a
 * transaction: rename the old table, create the new one, copy the columns both tables share, then
 * drop the old table. Errors during the upgrade are only logged.
 */
package com.alsatec.galleryvault.media.video.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PrivacyVideoDBHelper extends SQLiteOpenHelper {
    public static final String DBNAME = "video.db";
    public static final String TABLE_VIDEO = "videos";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SOURCE_PATH = "source_path";
    public static final String COLUMN_PRIVATE_PATH = "private_path";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DISPLAY_NAME = "display_name";
    public static final String COLUMN_MIME_TYPE = "mimetype";
    public static final String COLUMN_SIZE = "size";
    public static final String COLUMN_DURATIONS = "durations";
    public static final String COLUMN_THUMBNAIL_DATA = "thumbnail_data";
    public static final String COLUMN_BUCKETNAME = "bucket_name";
    public static final String COLUMN_STORAGE_TYPE = "storage_type";
    /**
     * size and durations have text affinity, so SQLite stores the numbers written to them as text;
     * Cursor.getLong converts them back when reading.
     */
    private static final String CREATE_VIDEO_TABLE = "create table "
            + TABLE_VIDEO + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_SOURCE_PATH + " text not null, "
            + COLUMN_PRIVATE_PATH + " text, " + COLUMN_TITLE
            + " text, " + COLUMN_DISPLAY_NAME + " text, "
            + COLUMN_MIME_TYPE + " text, " + COLUMN_SIZE + " text, "
            + COLUMN_DURATIONS + " text, " + COLUMN_THUMBNAIL_DATA + " BLOB, " + COLUMN_BUCKETNAME + " text, " + COLUMN_STORAGE_TYPE + " integer"
            + ");";
    /**
     * Raising this number makes onUpgrade run on existing databases the next time they are opened.
     */
    public static final int VERSION = 3;
    private static PrivacyVideoDBHelper mPrivacyVideoDBHelperInstance;

    public PrivacyVideoDBHelper(Context context) {
        // Wraps the application context so that only the database location changes and the helper
        // holds no Activity.
        super(new VideoDatabaseContext(context.getApplicationContext()), DBNAME, null, VERSION);
    }

    public static PrivacyVideoDBHelper getInstance(Context context) {
        // The first caller's context builds the shared instance; contexts passed later are
        // ignored.
        if (mPrivacyVideoDBHelperInstance == null) {
            mPrivacyVideoDBHelperInstance = new PrivacyVideoDBHelper(context);
        }
        return mPrivacyVideoDBHelperInstance;
    }

    /**
     * create table to contain video info
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_VIDEO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();
            // When the versions are equal, nothing is changed and the empty transaction is
            // committed.
            if (oldVersion != newVersion) {
                updateDataBase(db);
            }
            // An exception skips this step, so endTransaction does not commit the rename, create
            // or copy; the error is only logged.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("wxy", e.getLocalizedMessage());
        } catch (Exception e) {
            Log.d("wxy", e.getLocalizedMessage());
        } finally {
            db.endTransaction();
        }
    }

    private void updateDataBase(SQLiteDatabase db) {
        String tempTableName = "videos_temp";
        String sql = "ALTER TABLE videos RENAME TO " + tempTableName;
        db.execSQL(sql);

        onCreate(db);

        String columnsV1 = "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s";

        // Copies ten columns, but not bucket_name, so copied rows get a null bucket_name. Of the
        // ten, only those the old table has are copied; the others stay null.
        columnsV1 = String.format(Locale.ENGLISH, columnsV1, COLUMN_ID, COLUMN_SOURCE_PATH, COLUMN_PRIVATE_PATH, COLUMN_TITLE, COLUMN_DISPLAY_NAME,
                COLUMN_MIME_TYPE, COLUMN_SIZE, COLUMN_DURATIONS, COLUMN_THUMBNAIL_DATA, COLUMN_STORAGE_TYPE);
        List<String> oldColumns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tempTableName + ")", null);
        while (cursor.moveToNext()) {
            oldColumns.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        List<String> copied = new ArrayList<>(Arrays.asList(columnsV1.split(",")));
        // retainAll keeps the order of the new column list and drops names the old table lacks.
        // For example, an old table without storage_type leaves nine names, and storage_type stays
        // null in the copied rows.
        copied.retainAll(oldColumns);
        columnsV1 = TextUtils.join(",", copied);

        // The same list is used for both INSERT and SELECT, so columns pair by position. Copying
        // _id keeps existing ids valid.
        sql = "INSERT INTO " + TABLE_VIDEO + " (" + columnsV1 + ") "
                + " SELECT " + columnsV1 + " FROM " + tempTableName;
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS " + tempTableName;
        db.execSQL(sql);
    }

}
