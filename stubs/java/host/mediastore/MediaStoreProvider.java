/*
 * Stand-in for the device's media store (the content provider of authority "media" and its media scanner),
 * a host part that Robolectric does not have. Images and videos live in one SQLite table, as on a device;
 * a scan broadcast (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE with a file:// Uri) adds the file's row, or drops
 * the rows of files that are gone. Tests and the start register it:
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package host.mediastore;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final int TYPE_IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int TYPE_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    private static final String MEDIA_TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // codes: media type * 2, + 1 for a single row
        MATCHER.addURI("media", "*/images/media", TYPE_IMAGE * 2);
        MATCHER.addURI("media", "*/images/media/#", TYPE_IMAGE * 2 + 1);
        MATCHER.addURI("media", "*/video/media", TYPE_VIDEO * 2);
        MATCHER.addURI("media", "*/video/media/#", TYPE_VIDEO * 2 + 1);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Rows live in an in-memory database, so they last only as long as this provider object,
        // unlike the device's media store, which keeps them across restarts.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _data TEXT,"
                + " title TEXT, _display_name TEXT, mime_type TEXT, _size INTEGER, duration INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER)");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(intent.getData().getPath());
            }
        }, filter);
        return true;
    }

    private int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown media uri " + uri);
        }
        return code;
    }

    /** The where clause limited to the uri's media type, and to its row for a single-row uri. */
    private String where(Uri uri, String selection) {
        int code = match(uri);
        String where = MEDIA_TYPE + "=" + code / 2;
        if (code % 2 == 1) {
            where += " AND _id=" + ContentUris.parseId(uri);
        }
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No permission is checked before reading, where the device's media store requires a
        // storage or media read permission.
        Cursor cursor = db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return match(uri) / 2 == TYPE_IMAGE ? "image/*" : "video/*";
    }

    /** Fills the columns a device derives from the file path. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(MEDIA_TYPE, match(uri) / 2);
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (path != null) {
            File file = new File(path);
            File dir = file.getParentFile();
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            putIfAbsent(row, MediaStore.MediaColumns.DISPLAY_NAME, name);
            putIfAbsent(row, MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
            putIfAbsent(row, MediaStore.MediaColumns.MIME_TYPE, mimeType(path));
            putIfAbsent(row, MediaStore.MediaColumns.SIZE, file.length());
            if (dir != null) {
                putIfAbsent(row, "bucket_id", String.valueOf(dir.getPath().toLowerCase(Locale.ROOT).hashCode()));
                putIfAbsent(row, "bucket_display_name", dir.getName());
            }
        }
        putIfAbsent(row, MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        long id = db.insert("files", null, row);
        Uri rowUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (!values.containsKey(key)) {
            values.put(key, String.valueOf(value));
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Drops the matching rows only and leaves the files on disk, unlike the platform's media
        // store, which also deletes the files behind deleted rows.
        int count = db.delete("files", where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("files", values, where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** MediaStore.scanFile (the platform calls it for a camera's file:// output): scans the file, answers its row's Uri. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        scan(arg);
        Bundle out = new Bundle();
        Cursor cursor = db.query("files", new String[]{"_id", MEDIA_TYPE}, "_data=?", new String[]{arg}, null, null, null);
        if (cursor.moveToFirst()) {
            Uri table = cursor.getInt(1) == TYPE_IMAGE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(table, cursor.getLong(0)));
        }
        cursor.close();
        return out;
    }

    private static String mimeType(String path) {
        String name = new File(path).getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    /** What the media scanner does for one path: a new image or video file gets its row; rows of gone files go. */
    private void scan(String path) {
        Cursor cursor = db.query("files", new String[]{"_id", "_data"}, "_data=? OR _data LIKE ?",
                new String[]{path, path + "/%"}, null, null, null);
        boolean known = false;
        while (cursor.moveToNext()) {
            if (!new File(cursor.getString(1)).exists()) {
                db.delete("files", "_id=?", new String[]{cursor.getString(0)});
            } else {
                known |= path.equals(cursor.getString(1));
            }
        }
        cursor.close();
        String mime = mimeType(path);
        Uri table = mime == null ? null : mime.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : mime.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : null;
        if (!known && table != null && new File(path).isFile()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            insert(table, values);
        }
    }
}
