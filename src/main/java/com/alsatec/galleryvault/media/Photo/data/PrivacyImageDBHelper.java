/*
 * Opens and versions images.db, the table of hidden photos, through a single lazily created
 * instance whose file lives in PhotoDatabaseContext's directory. The upgrade follows the same
 * steps as PrivacyAlbumDBHelper: rename, recreate, copy the listed columns, then drop the old
 * table, all in one transaction. The image get, put and delete resolvers use these column names.
 * The put resolver stores paths converted for the row's storage type, and the get resolver expands
 * them again.
 */
package com.alsatec.galleryvault.media.Photo.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

/**
 * Table name: images
 */

public class PrivacyImageDBHelper extends SQLiteOpenHelper {
    
    public static final String TABLE_NAME = "images";
    
    /**
     * The autoincrement key, which the put and delete resolvers use to match rows.
     */
    public static final String COLUMN_ID = "_id";
    /**
     * Holds an album's _id by value only, since the schema declares no foreign key.
     */
    public static final String COLUMN_ALBUM_ID = "album_id";
    /**
     * The only column declared not null, so inserting a row with a null source path fails.
     */
    public static final String COLUMN_SOURCE_PATH = "source_path";
    public static final String COLUMN_PRIVATE_PATH = "private_path";
    public static final String COLUMN_MIME_TYPE = "mimetype";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DATE_ADDED = "date_added";
    public static final String COLUMN_THUMBNAIL_DATA = "thumbnail_data";
    /**
     * Width and height are stored as text, and PrivacyImageGetResolver reads them back as strings.
     */
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_DISPLAY_NAME = "display_name";
    public static final String COLUMN_BUCKETNAME = "bucketname";
    /**
     * An integer that the resolvers pass to StorageUtils together with the paths, so the stored
     * paths and this value must be kept together.
     */
    public static final String COLUMN_STORAGE_TYPE = "storage_type";
    
    private static final String DATABASE_NAME = "images.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade the next time an existing images.db
     * is opened.
     */
    private static final int DATABASE_VERSION = 3;
    private static PrivacyImageDBHelper mPrivacyImageDBHelperInstance = null;
    
    private static final String CREATE_IMAGE_TABLE = "create table " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_ALBUM_ID + " integer, "
            + COLUMN_SOURCE_PATH + " text not null, "
            + COLUMN_PRIVATE_PATH + " text, "
            + COLUMN_TITLE + " text, "
            + COLUMN_DATE_ADDED + " text, "
            + COLUMN_MIME_TYPE + " text, "
            + COLUMN_THUMBNAIL_DATA + " BLOB, "
            + COLUMN_WIDTH + " text, "
            + COLUMN_HEIGHT + " text, "
            + COLUMN_BUCKETNAME + " text, "
            + COLUMN_STORAGE_TYPE + " integer);";
    
    
    private PrivacyImageDBHelper(Context context) {
        // Uses the application context, so the statically held instance keeps no reference to an
        // Activity, and the wrapper places images.db in the private photo directory.
        super(new PhotoDatabaseContext(context.getApplicationContext()), DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    public static PrivacyImageDBHelper getInstance(Context context) {
        // The first caller's context creates the instance, and any context passed later is
        // ignored.
        if (mPrivacyImageDBHelperInstance == null) {
            mPrivacyImageDBHelperInstance = new PrivacyImageDBHelper(context);
        }
        return mPrivacyImageDBHelperInstance;
    }
    
    @Override

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_IMAGE_TABLE);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("UpgradeLog", "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        int upgradeVersion = oldVersion;
        try {
            db.beginTransaction();
            // When SQLiteOpenHelper calls onUpgrade the versions already differ, so the rebuild
            // runs on every upgrade.
            if (upgradeVersion != newVersion) {
                updateDataBase(db);
            }
            // If any statement throws, this line is skipped and endTransaction rolls back the
            // rename, leaving the old table. The error is only logged.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("UpgradeError", e.getLocalizedMessage());
        } catch (Exception e) {
            Log.d("UpgradeError", e.getLocalizedMessage());
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * The rename frees the name images so onCreate can create the fresh table. Rows are copied
     * from images_temp, and only after that is images_temp dropped.
     */
    private void updateDataBase(SQLiteDatabase db) {
        String sql;
        //修改表名
        String oldtmp = TABLE_NAME + "_temp";
        sql = "ALTER TABLE " + TABLE_NAME
                + " RENAME TO " + oldtmp;
        db.execSQL(sql);
        // 创建新的表结构
        onCreate(db);
        // 拷贝数据
        String finalQueryColumn = "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s";
        // The format string has eleven %s markers, one for each of the eleven arguments, producing
        // "_id,album_id,source_path,private_path,title,date_added,mimetype,thumbnail_data,width,height,storage_type".
        // Adding a column means adding both a marker and an argument.
        String columns = String.format(Locale.ENGLISH, finalQueryColumn,
                COLUMN_ID, COLUMN_ALBUM_ID,
                COLUMN_SOURCE_PATH,
                COLUMN_PRIVATE_PATH,
                COLUMN_TITLE,
                COLUMN_DATE_ADDED,
                COLUMN_MIME_TYPE,
                COLUMN_THUMBNAIL_DATA,
                COLUMN_WIDTH,
                COLUMN_HEIGHT,
                COLUMN_STORAGE_TYPE
        );
        // INSERT ... SELECT pairs the columns by position from one shared list. The original _id
        // values are kept, so ids held by callers still match after the rebuild.
        sql = "INSERT INTO " + TABLE_NAME + " ("
                + columns + ") "
                + " SELECT " + columns + " FROM " + oldtmp;
        db.execSQL(sql);
        // 删除旧的表
        sql = "DROP TABLE IF EXISTS " + oldtmp;
        db.execSQL(sql);
    }
    
}
