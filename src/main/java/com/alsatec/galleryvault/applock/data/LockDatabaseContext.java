/*
 * ContextWrapper that moves SQLite database files into the private lock directory given by
 * StorageUtils. It adds a .db suffix when missing, and creates the directory and a nomedia file on
 * each path lookup. Both openOrCreateDatabase overloads resolve their file through
 * getDatabasePath.
 */
package com.alsatec.galleryvault.applock.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.alsatec.tools.storage.StorageUtils;

import java.io.File;

public class LockDatabaseContext extends ContextWrapper {

    public static final String TAG = "LockDatabaseContext";
    /**
     * Both constants come from the same StorageUtils call.
     */
    public static final String BASE_PATH = StorageUtils.getPrivateLockDir();
    public static final String PRIVATE_LOCK_PATH = StorageUtils.getPrivateLockDir();

    public LockDatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        String dbfile = getDBFileName(name);

        File result = new File(dbfile);
        createParentDirsIfNotExist(result);

        StorageUtils.tryCreateNomediaFile(PRIVATE_LOCK_PATH);
        return result;
    }

    private void createParentDirsIfNotExist(File result) {
        if (!result.getParentFile().exists()) {
            result.getParentFile().mkdirs();
        }
    }

    private String getDBFileName(String name) {
        String dbfile = BASE_PATH + File.separator + name;
        // A name like lock becomes BASE_PATH/lock.db, while lockappinfo.db keeps its name.
        if (!name.endsWith(".db")) {
            dbfile += ".db";
        }
        return dbfile;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // The error handler is dropped before delegating.
        return openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        File databasePath = getDatabasePath(name);
        // Mode and factory are not used, and the database opens with a null cursor factory.
        return SQLiteDatabase.openOrCreateDatabase(databasePath, null);
    }
}
