package com.alsatec.galleryvault.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alsatec.galleryvault.bean.homemsg.HomeMsgItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table HOME_MSG_ITEM: one row per home message type with its counters and level.
 */
public class HomeMsgItemDao extends AbstractDao<HomeMsgItem, Long> {

    public static final String TABLENAME = "HOME_MSG_ITEM";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgType = new Property(1, Integer.class, "msgType", false, "MSG_TYPE");
        public final static Property HasHomeMsg = new Property(2, Boolean.class, "hasHomeMsg", false, "HAS_HOME_MSG");
        public final static Property DefautLevel = new Property(3, Integer.class, "defautLevel", false, "DEFAUT_LEVEL");
        public final static Property Level = new Property(4, Integer.class, "level", false, "LEVEL");
        public final static Property OpenTime = new Property(5, String.class, "openTime", false, "OPEN_TIME");
        public final static Property IgnoreTime = new Property(6, String.class, "ignoreTime", false, "IGNORE_TIME");
        public final static Property LastModify = new Property(7, Integer.class, "lastModify", false, "LAST_MODIFY");
    }

    public HomeMsgItemDao(DaoConfig config, HomeMsgDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"HOME_MSG_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"MSG_TYPE\" INTEGER," +
                "\"HAS_HOME_MSG\" INTEGER," +
                "\"DEFAUT_LEVEL\" INTEGER," +
                "\"LEVEL\" INTEGER," +
                "\"OPEN_TIME\" TEXT," +
                "\"IGNORE_TIME\" TEXT," +
                "\"LAST_MODIFY\" INTEGER);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOME_MSG_ITEM\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HomeMsgItem entity) {
        stmt.clearBindings();
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (v instanceof String) {
                stmt.bindString(i + 1, (String) v);
            } else if (v != null) {
                stmt.bindLong(i + 1, (Long) v);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HomeMsgItem entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /** Column values in property order; numbers as Long, booleans as 1/0. */
    private static Object[] values(HomeMsgItem e) {
        return new Object[]{e.getId(), toLong(e.getMsgType()),
                e.getHasHomeMsg() == null ? null : (Object) (e.getHasHomeMsg() ? 1L : 0L),
                toLong(e.getDefautLevel()), toLong(e.getLevel()), e.getOpenTime(), e.getIgnoreTime(),
                toLong(e.getLastModify())};
    }

    private static Long toLong(Integer i) {
        return i == null ? null : Long.valueOf(i);
    }

    private static Integer readInt(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public HomeMsgItem readEntity(Cursor cursor, int offset) {
        HomeMsgItem entity = new HomeMsgItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HomeMsgItem entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setMsgType(readInt(cursor, offset + 1));
        entity.setHasHomeMsg(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setDefautLevel(readInt(cursor, offset + 3));
        entity.setLevel(readInt(cursor, offset + 4));
        entity.setOpenTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIgnoreTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastModify(readInt(cursor, offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(HomeMsgItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HomeMsgItem entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(HomeMsgItem entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
