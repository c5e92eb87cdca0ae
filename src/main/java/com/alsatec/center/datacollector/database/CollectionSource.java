package com.alsatec.center.datacollector.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store of the collected data waiting for upload: one row per collected item, by type.
 */
public class CollectionSource extends SQLiteOpenHelper {
    private static final String TABLE = "collect";

    public CollectionSource(Context context) {
        super(context, "collection.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, data TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(String type, String data) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("data", data);
        values.put("time", System.currentTimeMillis());
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Rows of a type, oldest first, as {_id, data}.
     */
    public List<String[]> query(String type) {
        List<String[]> rows = new ArrayList<String[]>();
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"_id", "data"}, "type = ?",
                new String[]{type}, null, null, "_id ASC");
        try {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1)});
            }
        } finally {
            c.close();
        }
        return rows;
    }

    /**
     * Removes the rows of a type up to and including maxId (the ones uploaded).
     */
    public void delete(String type, long maxId) {
        getWritableDatabase().delete(TABLE, "type = ? AND _id <= ?", new String[]{type, String.valueOf(maxId)});
    }
}
