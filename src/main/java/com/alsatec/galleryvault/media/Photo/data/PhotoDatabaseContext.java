/*
 * Wraps a Context so that SQLite database files go into the directory given by
 * StorageUtils.getPrivatePhotoDir() instead of the app's default database folder. Both DB helpers
 * pass this wrapper to SQLiteOpenHelper. getDatabasePath builds the file name, creates any missing
 * parent directories and tries to put a .nomedia file in that directory. Both openOrCreateDatabase
 * overloads route through getDatabasePath, so the database always opens at the redirected path.
 */
package com.alsatec.galleryvault.media.Photo.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alsatec.tools.storage.StorageUtils;

import java.io.File;
import java.io.IOException;

public class PhotoDatabaseContext extends ContextWrapper {
    /**
     * Both constants come from the same call and are evaluated once, when the class loads.
     * Database files are placed under BASE_PATH, and the .nomedia file under PRIVATE_PHOTO_PATH.
     */
    public static final String BASE_PATH = StorageUtils.getPrivatePhotoDir();
    public static final String TAG = "DatabaseContext";
    public static final String PRIVATE_PHOTO_PATH =
            StorageUtils.getPrivatePhotoDir();

    public PhotoDatabaseContext(Context base) {
        super(base);
    }


    @Override
    public File getDatabasePath(String name) {
        String dbFileName = getDBFileName(name);
        File result = new File(dbFileName);
        createParentDirsIfNotExist(result);

        try {
            // Any exception here, including the RuntimeException thrown when createNewFile returns
            // false, is caught and printed, so the database path is still returned.
            createNoMediaFileUnderSameDirectory(PRIVATE_PHOTO_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;


    }


    private void createParentDirsIfNotExist(File result) {
        // mkdirs creates every missing level of the directory chain, not just the last one.
        if (!result.getParentFile().exists()) {
            result.getParentFile().mkdirs();
        }
    }

    /**
     * Appends ".db" only when it is missing. For example, "albums.db" becomes BASE_PATH/albums.db,
     * and "images" becomes BASE_PATH/images.db.
     */
    private String getDBFileName(String name) {
        String dbFileName = BASE_PATH + File.separator + name;
        if (!name.endsWith(".db")) {
            dbFileName += ".db";
        }
        return dbFileName;
    }



    private void createNoMediaFileUnderSameDirectory(String path) {
        File file = new File(path + File.separator + ".nomedia");
        // Creation is attempted when nothing exists at the path or when a directory sits there. In
        // the directory case createNewFile returns false because the path exists, so the
        // RuntimeException below is raised and then caught by getDatabasePath.
        if ((!file.exists()) || file.isDirectory()) {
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

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // The error handler is dropped and the call goes to the three-argument overload.
        return openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode and factory arguments are not passed on. The static call opens the redirected
        // file with a null cursor factory and creates it if it does not exist.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
