/*
 * Migrates the home-message tables step by step inside one transaction when the database version
 * rises.
 */
package com.alsatec.galleryvault.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

public class HomeMsgDBOpenHelper extends HomeMsgDaoMaster.OpenHelper {

    public HomeMsgDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        try {

            int lastVersion = oldVersion;
            db.beginTransaction();
            // Steps run in sequence, so a version 1 database also takes the version 2 step, which
            // drops and recreates the level table just created.
            if (1 == lastVersion) {
                HomeMsgItemDao.dropTable(db, true);
                HomeMsgItemDao.createTable(db, true);
                HomeMsgLevelDao.createTable(db, true);
                lastVersion = 2;
            }
            if (2 == lastVersion) {
                HomeMsgLevelDao.dropTable(db, true);
                HomeMsgLevelDao.createTable(db, true);
                lastVersion = 3;
            }

            // Any exception is logged and swallowed; endTransaction then runs without this mark,
            // so all table changes roll back and the upgrade returns normally.
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Log.d("wxy", ex.getLocalizedMessage());
        } catch (Exception e) {
            Log.d("wxy", e.getLocalizedMessage());
        } finally {
            db.endTransaction();
        }


    }

    private void updatePluginItem5To6(Database db) {

    }
}
