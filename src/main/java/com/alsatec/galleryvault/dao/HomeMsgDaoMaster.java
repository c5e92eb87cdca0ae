package com.alsatec.galleryvault.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the home message schema (homeMsg.db): registers both DAOs and creates their tables.
 */
public class HomeMsgDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 3;

    public static void createAllTables(Database db, boolean ifNotExists) {
        HomeMsgItemDao.createTable(db, ifNotExists);
        HomeMsgLevelDao.createTable(db, ifNotExists);
    }

    public HomeMsgDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(HomeMsgItemDao.class);
        registerDaoClass(HomeMsgLevelDao.class);
    }

    @Override
    public HomeMsgDaoSession newSession() {
        return new HomeMsgDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public HomeMsgDaoSession newSession(IdentityScopeType type) {
        return new HomeMsgDaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables on a new database; subclasses migrate older versions in onUpgrade.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
