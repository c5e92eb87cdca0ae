/*
 * Redirects SQLite file placement for the helper: it wraps a Context and overrides getDatabasePath
 * and both openOrCreateDatabase forms so the database file is placed in the directory from
 * StorageUtils.getPeepPhotoDir(). Each path lookup also makes sure the parent folders exist and
 * that a .nomedia file sits in that directory. Both static paths are read from StorageUtils once,
 * when the class is first loaded.
 */
package com.alsatec.galleryvault.peep.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alsatec.tools.storage.StorageUtils;

import java.io.File;
import java.io.IOException;

public class PeepPhotoDatabaseContext extends ContextWrapper {
    public final static String BASE_PATH = StorageUtils.getPeepPhotoDir();
    public final static String PEEP_PHOTO_PATH = StorageUtils.getPeepPhotoDir();
    private static final String TAG = "PeepPhotoDatabaseContex";

    public PeepPhotoDatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name)  {
        // The name peepphoto gives the directory plus /peepphoto.db; peepphoto.db is only prefixed
        // with the directory.
        String dbFileName = getDBFileName(name);
        File result = new File(dbFileName);
        createParentDirsIfNotExist(result);
        // Failures creating .nomedia, including the RuntimeException thrown below, are caught here
        // so the database path is still returned.
        try {
            createNoMediaFileUnderSameDirectory(PEEP_PHOTO_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void createNoMediaFileUnderSameDirectory(String path)  {
        File file = new File(path + File.separator + ".nomedia");
        // A directory named .nomedia also enters this branch; createNewFile then returns false
        // because the path exists, and the method throws.
        if (!file.exists() || file.isDirectory()) {
            try {
                boolean createResult = file.createNewFile();
                if (!createResult) {
                    throw new RuntimeException("create new no media file failed.");
                }
            } catch (IOException e) {
                Log.d(TAG, "createNoMediaFileUnderSameDirectory: create .nomedia file failed. " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void createParentDirsIfNotExist(File result) {
        if (!result.getParentFile().exists()) {
            result.getParentFile().mkdirs();
        }
    }

    private String getDBFileName(String name) {
        String dbFileName = BASE_PATH + File.separator + name;
        if (!name.endsWith(".db")) {
            dbFileName += ".db";
        }
        return dbFileName;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        // The error handler is not used; this forwards to the three-argument form.
        return openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // mode and factory are not passed on: the database opens at the redirected path with the
        // default cursor factory.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
