/*
 * Context wrapper given to PrivacyVideoDBHelper so that SQLite opens the database in the private
 * video directory instead of the app's default database folder. getDatabasePath builds the file
 * path there and creates any missing parent directories. Both openOrCreateDatabase overloads open
 * that file directly and do not pass on the mode, cursor factory or error handler.
 */
package com.alsatec.galleryvault.media.video.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.alsatec.tools.storage.StorageUtils;

import java.io.File;

public class VideoDatabaseContext extends ContextWrapper {
    public static final String TAG = "VideoDatabaseContext";
    /**
     * These directory paths are read from StorageUtils once, when the class loads, and do not
     * change after that.
     */
    public static final String BASE_PATH = StorageUtils.getPrivateVideoDir();

    public static final String PRIVACY_VIDEO_PATH = StorageUtils.getPrivateVideoDir();

    public static final String PRIVACY_VIDEO_PLAY_PATH = StorageUtils.getPrivateTempDir();

    public VideoDatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {

        String dbFileName = getDBFileName(name);

        File result = new File(dbFileName);

        createParentDirsIfNotExist(result);

        return result;
    }

    private String getDBFileName(String name) {
        String dbFileName = BASE_PATH + File.separator + name;
        // Ensures a .db suffix: "video.db" stays the same, while "video" becomes "video.db".
        if (!name.endsWith(".db")) {
            dbFileName += ".db";
        }
        return dbFileName;
    }

    private void createParentDirsIfNotExist(File result) {
        // SQLite does not create missing directories, so the parent directory is made before the
        // database file is opened.
        if (!result.getParentFile().exists()) {
            result.getParentFile().mkdirs();
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // The error handler is dropped and the call goes to the three-argument overload.
        return openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // Opens the redirected file with no cursor factory; mode and factory are ignored.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

}
