/*
 * Opens and versions albums.db, which holds the albums table, through a single lazily created
 * instance whose file lives in PhotoDatabaseContext's directory. onCreate creates the table. On a
 * version change, onUpgrade rebuilds it inside one transaction by renaming the old table,
 * recreating it and copying the four columns across. PrivacyAlbumGetResolver reads rows using the
 * column constants defined here.
 */
package com.alsatec.galleryvault.media.Photo.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

public class PrivacyAlbumDBHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "albums";

    /**
     * The autoincrement primary key, which is copied unchanged during an upgrade rebuild.
     */
    public static final String COLUMN_ALBUM_ID = "_id";
    public static final String COLUMN_ALBUM_NAME = "album_name";
    public static final String COLUMN_ALBUM_TYPE = "album_type";
    public static final String COLUMN_ALBUM_DEFAULT = "album_default";

    private static final String DATABASE_NAME = "albums.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade the next time an existing file is
     * opened.
     */
    private static final int DATABASE_VERSION = 3;
    private static PrivacyAlbumDBHelper mPrivacyAlbumDBHelperInstance = null;

    private static final String CREATE_ALBUM_TABLE = "create table " + TABLE_NAME + "("
            + COLUMN_ALBUM_ID + " integer primary key autoincrement, "
            + COLUMN_ALBUM_NAME + " text, "
            + COLUMN_ALBUM_TYPE + " text, "
            + COLUMN_ALBUM_DEFAULT + " integer);";


    private PrivacyAlbumDBHelper(Context context) {
        // Uses the application context, so the statically held instance keeps no reference to an
        // Activity. The PhotoDatabaseContext wrapper places albums.db in the private photo
        // directory, and no cursor factory is given.
        super(new PhotoDatabaseContext(context.getApplicationContext()), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static PrivacyAlbumDBHelper getInstance(Context context) {
        // The first caller's context creates the instance, and any context passed later is
        // ignored.
        if (mPrivacyAlbumDBHelperInstance == null) {
            mPrivacyAlbumDBHelperInstance = new PrivacyAlbumDBHelper(context);
        }
        return mPrivacyAlbumDBHelperInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ALBUM_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Despite this message, updateDataBase copies the existing rows into the rebuilt table
        // rather than discarding them.
        Log.d("UpgradeLog", "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        int upgradeVersion = oldVersion;
        try {
            db.beginTransaction();
            // When SQLiteOpenHelper calls onUpgrade the two versions already differ, so the
            // rebuild runs on every upgrade.
            if (upgradeVersion != newVersion) {
                updateDataBase(db);
            }
            // Reached only if every statement succeeded. Otherwise the transaction ends without
            // being marked successful, so the rename is rolled back and the old table stays in
            // place. The error is only logged, not rethrown.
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
     * The order matters: the rename frees the name so onCreate can create the new table, then rows
     * are copied, and only then is the old copy dropped. For example, albums becomes albums_temp,
     * a new albums table is created, every row is copied with its original _id, and albums_temp is
     * dropped.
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
        String finalQueryColumn = "%s,%s,%s,%s";
        // Produces "_id,album_name,album_type,album_default". The same list is used as both the
        // target and the SELECT source, so the old table must have all four columns.
        String columns = String.format(Locale.ENGLISH, finalQueryColumn,
                COLUMN_ALBUM_ID, COLUMN_ALBUM_NAME,
                COLUMN_ALBUM_TYPE,
                COLUMN_ALBUM_DEFAULT
        );
        sql = "INSERT INTO " + TABLE_NAME + " ("
                + columns + ") "
                + " SELECT " + columns + " FROM " + oldtmp;
        db.execSQL(sql);
        // 删除旧的表
        sql = "DROP TABLE IF EXISTS " + oldtmp;
        db.execSQL(sql);
    }
}
