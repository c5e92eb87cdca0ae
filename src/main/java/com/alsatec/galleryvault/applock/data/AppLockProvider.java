/*
 * Content provider over the app-lock SQLite database that maps each URI under
 * DatabaseHelp.AUTOHORITY to a table: lockapp, lockshort, magic_app or plugin_app. Each table has
 * a collection form and a /# single-row form. The DBlite helper created in onCreate supplies the
 * database for every call. delete and update always send a change notification through the content
 * resolver, while insert notifies only for lockapp and lockshort rows. The fineosfp paths are
 * registered in the matcher, but no operation has a case for them, so delete, insert and query
 * reject them and update returns 0.
 */
package com.alsatec.galleryvault.applock.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class AppLockProvider extends ContentProvider {
	/**
	 * Maps incoming URIs to the integer codes below. An unmatched URI yields NO_MATCH, which each
	 * switch sends to its default branch, or in update to no branch at all.
	 */
	private static final UriMatcher sUriMatcher;
	/**
	 * Codes come in pairs: odd for a whole table, even for a single row whose id is the last path
	 * segment.
	 */
	public static final int LOCK_APP = 1;
	public static final int LOCK_APP_ID = 2;
	public static final int LOCK_INFO = 3;
	public static final int LOCK_INFO_ID = 4;
	public static final int FINGER_PRINTER = 5;
	public static final int FINGER_PRINTER_ID = 6;
	public static final int MAGIC_APP = 7;
	public static final int MAGIC_APP_ID = 8;
	public static final int PLUGIN_APP = 9;
	public static final int PLUGIN_APP_ID = 10;

	/**
	 * Created once in onCreate and shared by all calls. SQLiteOpenHelper opens the file lazily on
	 * the first getWritableDatabase or getReadableDatabase.
	 */
	private DBlite dbhelper;
	
	static {
		// The # wildcard matches only numeric segments, so an id URI such as lockapp/abc matches
		// nothing and is rejected.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(DatabaseHelp.AUTOHORITY, "lockapp", LOCK_APP);
		sUriMatcher.addURI(DatabaseHelp.AUTOHORITY, "lockapp/#", LOCK_APP_ID);
		sUriMatcher.addURI(DatabaseHelp.AUTOHORITY, "lockshort", LOCK_INFO);
		sUriMatcher.addURI(DatabaseHelp.AUTOHORITY, "lockshort/#", LOCK_INFO_ID);
		sUriMatcher.addURI(DatabaseHelp.AUTOHORITY, "fineosfp", FINGER_PRINTER);
		sUriMatcher.addURI(DatabaseHelp.AUTOHORITY, "fineosfp/#", FINGER_PRINTER_ID);
		sUriMatcher.addURI(DatabaseHelp.AUTOHORITY, "magic_app", MAGIC_APP);
		sUriMatcher.addURI(DatabaseHelp.AUTOHORITY, "magic_app/#", MAGIC_APP_ID);
		sUriMatcher.addURI(DatabaseHelp.AUTOHORITY, "plugin_app", PLUGIN_APP);
		sUriMatcher.addURI(DatabaseHelp.AUTOHORITY, "plugin_app/#", PLUGIN_APP_ID);
	}

	@Override
	public boolean onCreate() {
		dbhelper = new DBlite(getContext());
		return true;
	}
	
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case LOCK_APP:
                count = db.delete(DatabaseHelp.TNAME, where, whereArgs);
                break;
            case LOCK_APP_ID:
                String appid = uri.getPathSegments().get(1);
                count = db.delete(DatabaseHelp.TNAME, DatabaseHelp.TID + " = "
                        + appid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case LOCK_INFO:
                count = db.delete(DatabaseHelp.SHORT_TNAME, where, whereArgs);
                break;
            case LOCK_INFO_ID:
                String infoid = uri.getPathSegments().get(1);
                count = db.delete(DatabaseHelp.SHORT_TNAME, DatabaseHelp.TID + " = "
                        + infoid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case MAGIC_APP:
                count = db.delete(DatabaseHelp.MAGIC_TNAME, where, whereArgs);
                break;
            case MAGIC_APP_ID:
                String magicId = uri.getPathSegments().get(1);
                // The caller's where comes first, so its whereArgs fill its own placeholders.
                count = db.delete(DatabaseHelp.MAGIC_TNAME, (!TextUtils.isEmpty(where) ? "(" + where + ") AND " : "")
                        + DatabaseHelp.TID + " = ?", DatabaseUtils.appendSelectionArgs(whereArgs, new String[] {magicId}));
                break;
            case PLUGIN_APP:
                count = db.delete(DatabaseHelp.PLUGIN_TNAME, where, whereArgs);
                break;
            case PLUGIN_APP_ID:
                String pluginId = uri.getPathSegments().get(1);
                // The caller's where comes first, so its whereArgs fill its own placeholders.
                count = db.delete(DatabaseHelp.PLUGIN_TNAME, (!TextUtils.isEmpty(where) ? "(" + where + ") AND " : "")
                        + DatabaseHelp.TID + " = ?", DatabaseUtils.appendSelectionArgs(whereArgs, new String[] {pluginId}));
                break;
            default:
                // This branch also catches the registered fineosfp codes, which have no case here.
                throw new IllegalArgumentException("Unknown URI " + uri);

        }
        // Notifies observers of the exact URI passed in, even when zero rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}
	
	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, so no MIME type is reported.
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
        long rowID;
        if (values == null || values.size() < 1) {
        	throw new IllegalArgumentException("Unknown values" + values);
        }
        	
        // Only collection URIs are accepted here; inserting into an id URI such as lockapp/5
        // reaches the default branch.
        switch (sUriMatcher.match(uri)) {
            case LOCK_APP:
            	 rowID = db.insert(DatabaseHelp.TNAME, null, values);
                 // SQLiteDatabase.insert returns -1 on failure, so only a positive row id builds a
                 // result. Otherwise the break leads to the SQLException below.
                 if (rowID > 0) {
                     Uri noteUri = ContentUris.withAppendedId(DatabaseHelp.CONTENT_URI, rowID);
                     getContext().getContentResolver().notifyChange(noteUri, null);
                     return noteUri;
                 }
                break;
            case LOCK_INFO:
            	 rowID = db.insert(DatabaseHelp.SHORT_TNAME, null, values);
                 if (rowID > 0) {
                     Uri noteUri = ContentUris.withAppendedId(DatabaseHelp.SHORT_CONTENT_URI, rowID);
                     getContext().getContentResolver().notifyChange(noteUri, null);
                     return noteUri;
                 }
                break;
			// This table and plugin_app return the row URI without sending a change notification.
			case MAGIC_APP:
				rowID = db.insert(DatabaseHelp.MAGIC_TNAME, null, values);
				if (rowID > 0) {
					Uri noteUri = ContentUris.withAppendedId(DatabaseHelp.MAGIC_CONTENT_URI, rowID);
					return noteUri;
				}
				break;
			case PLUGIN_APP:
				 rowID = db.insert(DatabaseHelp.PLUGIN_TNAME, null, values);
				 if (rowID > 0) {
					 Uri noteUri = ContentUris.withAppendedId(DatabaseHelp.PLUGIN_CONTENT_URI, rowID);
					 return noteUri;
				 }
				break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Reached only after a matched insert returned a non-positive row id.
        throw new SQLException("Failed to insert row into " + uri);
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Reads use the readable database, and no notification URI is set on the returned cursor.
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		// A new builder is made per call, so the table and id restriction of one query never carry
		// into another.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;

		Log.d("MagicProvider", "query: uri:" + uri);
		switch (sUriMatcher.match(uri)) {
			case LOCK_APP:
				qb.setTables(DatabaseHelp.TNAME);
				c = qb.query(db, projection, selection, selectionArgs, null, null,
						sortOrder);
				break;
			case LOCK_APP_ID:
				String appid = uri.getPathSegments().get(1);
				qb.setTables(DatabaseHelp.TNAME);
				// The builder ANDs appendWhere with the caller's selection, so lockapp/7 queries
				// _id=7 AND (selection).
				qb.appendWhere(DatabaseHelp.TID + "=" + appid);
				c = qb.query(db, projection, selection, selectionArgs, null, null,
						sortOrder);
				break;
			case LOCK_INFO:
				qb.setTables(DatabaseHelp.SHORT_TNAME);
				c = qb.query(db, projection, selection, selectionArgs, null, null,
						sortOrder);
				break;
			case LOCK_INFO_ID:
				String infoid = uri.getPathSegments().get(1);
				qb.setTables(DatabaseHelp.SHORT_TNAME);
				qb.appendWhere(DatabaseHelp.TID + "=" + infoid);
				c = qb.query(db, projection, selection, selectionArgs, null, null,
						sortOrder);
				break;
			case MAGIC_APP:
				qb.setTables(DatabaseHelp.MAGIC_TNAME);
				c = qb.query(db, projection, selection, selectionArgs, null, null,
						sortOrder);
				break;
			case MAGIC_APP_ID:
				String magicId = uri.getPathSegments().get(1);
				qb.setTables(DatabaseHelp.MAGIC_TNAME);
				qb.appendWhere(DatabaseHelp.TID + "=" + magicId);
				c = qb.query(db, projection, selection, selectionArgs, null, null,
						sortOrder);
				break;
			case PLUGIN_APP:
				qb.setTables(DatabaseHelp.PLUGIN_TNAME);
				c = qb.query(db, projection, selection, selectionArgs, null, null,
						sortOrder);
				break;
			case PLUGIN_APP_ID:
				String pluginId = uri.getPathSegments().get(1);
				qb.setTables(DatabaseHelp.PLUGIN_TNAME);
				qb.appendWhere(DatabaseHelp.TID + "=" + pluginId);
				c = qb.query(db, projection, selection, selectionArgs, null, null,
						sortOrder);
				break;
			default:
				// Unmatched URIs and fineosfp URIs are rejected here.
				throw new IllegalArgumentException("unknow Uri: " + uri);

		}

		// The caller owns the returned cursor and must close it.
		return c;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case LOCK_APP:
                count = db.update(DatabaseHelp.TNAME, values, selection, selectionArgs);
                break;
            case LOCK_APP_ID:
                String id = uri.getPathSegments().get(1);
                // For id URIs the caller's selection and selectionArgs are not used; only the
                // bound id restricts the update, so lockapp/3 updates only _id = 3.
                count = db.update(DatabaseHelp.TNAME, values, DatabaseHelp.TID
                        + "=?", new String[]{id});
                break;
            case LOCK_INFO:
                count = db.update(DatabaseHelp.SHORT_TNAME, values, selection, selectionArgs);
                break;
            case LOCK_INFO_ID:
                String infoid = uri.getPathSegments().get(1);
                count = db.update(DatabaseHelp.SHORT_TNAME, values, DatabaseHelp.TID
                        + "=?", new String[]{infoid});
                break;
			case MAGIC_APP:
				count = db.update(DatabaseHelp.MAGIC_TNAME, values, selection, selectionArgs);
				break;
			case MAGIC_APP_ID:
				String magicId = uri.getPathSegments().get(1);
				count = db.update(DatabaseHelp.MAGIC_TNAME, values, DatabaseHelp.TID
						+ "=?", new String[]{magicId});
				break;
			case PLUGIN_APP:
				count = db.update(DatabaseHelp.PLUGIN_TNAME, values, selection, selectionArgs);
				break;
			case PLUGIN_APP_ID:
				String pluginId = uri.getPathSegments().get(1);
				count = db.update(DatabaseHelp.PLUGIN_TNAME, values, DatabaseHelp.TID
						+ "=?", new String[]{pluginId});
				break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

}
