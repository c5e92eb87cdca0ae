/*
 * Reads and writes the password and security-answer row and the lock mode stored by DBHelper.
 * updatePassword, getUser, createNewUser and the update methods all use the database field, so
 * open must be called first. getLockMode opens the database and closes the helper itself, so open
 * has to be called again after it before the other methods are used. getUser turns the first
 * information row into a ManagerUser and looks up the question text; an empty or unreadable table
 * yields ManagerUser.getEmptyUser.
 */
package com.alsatec.galleryvault.applock.pattern;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 用户信息管理的数据库管理类
 */


public class InfoDataSource {

    public static final String TAG = "InfoDataSource";

    /**
     * Null until open is called.
     */
    private SQLiteDatabase database;
    private DBHelper dbHelper;
    private Context context;
    private String[] allColums = {
            DBHelper.COLUMN_ID,
            DBHelper.COLUMN_PASSWORD,
            DBHelper.COLUMN_QUESTION_ID,
            DBHelper.COLUMN_SECURITY_ANSWER};

    private String[] lockModeColums = {
            DBHelper.COLUMN_ID,
            DBHelper.COLUMN_LOCK_MODE};


    private static InfoDataSource mInfoDataSource;

    /**
     *单例模式
     */
    public static InfoDataSource getInstance(Context context) {

        if (mInfoDataSource == null) {
            // Stores the application context, so the shared instance does not hold on to whichever
            // activity asked first.
            mInfoDataSource = new InfoDataSource(context.getApplicationContext());
        }
        return mInfoDataSource;

    }

    public InfoDataSource(Context context) {
        this.context = context;
        dbHelper = DBHelper.getInstance(context);
    }

    /**
     * 打开数据库
     */
    public void open() throws SQLException {
        // The first call creates the file through DBHelper.onCreate, or runs onUpgrade when the
        // version differs.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Closes the shared DBHelper, which closes the database for every holder of that helper,
        // not only this instance.
        dbHelper.close();
    }

    /**
     * 更新数据库中password的值
     */
    public void updatePassword(String password) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_PASSWORD, password);
        // Only the row whose id is 1 is changed; nothing is inserted if no such row exists.
        database.update(DBHelper.TABLE_BASIC_INFO, values, DBHelper.COLUMN_ID + "=" + 1, null);
    }

    /**
     * 从数据库中获取使用者
     */
    public ManagerUser getUser() {
        ManagerUser privateAlbumUser = null;
        Cursor cursor = database.
                query(DBHelper.TABLE_BASIC_INFO, allColums, null, null, null, null, null);
        // Only the first row is read; any further rows are ignored.
        if (cursor != null && cursor.moveToNext()) {
            try {
                privateAlbumUser = buildUserFromCursor(cursor);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                clearInfoTable();
                privateAlbumUser = closeCursorAndReturnEmptyUser(cursor);
            }

        } else {

            // No row means no password has been set yet, which callers see as an empty user.
            privateAlbumUser = closeCursorAndReturnEmptyUser(cursor);

        }
        return privateAlbumUser;

    }

    private ManagerUser buildUserFromCursor(Cursor cursor) {
        ManagerUser privateAlbumUser;
        int userID = cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_ID));
        String passwordInMD5 = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_PASSWORD));
        int securityQuestionID = cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_QUESTION_ID));
        String securityQuestion = null;
        // An id of 0 or below means no question was chosen, so the question text stays null and no
        // lookup is made.
        if (securityQuestionID > 0) {
            securityQuestion = getQuestionStringFromID(securityQuestionID);
        }
        String securityQuestionAnswer = cursor.getString(cursor
                .getColumnIndex(DBHelper.COLUMN_SECURITY_ANSWER));
        privateAlbumUser = new ManagerUser(userID, passwordInMD5,
                securityQuestionID, securityQuestion, securityQuestionAnswer);
        // The cursor is closed here on success, so getUser does not close it again on that path.
        cursor.close();
        return privateAlbumUser;
    }

    private void clearInfoTable() {
        database.delete(DBHelper.TABLE_BASIC_INFO, null, null);
    }

    private ManagerUser closeCursorAndReturnEmptyUser(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
        return ManagerUser.getEmptyUser();
    }

    private String getQuestionStringFromID(int questionID) {
        SecurityQuestionsDataSource questionDateBase = new SecurityQuestionsDataSource(
                context);
        questionDateBase.open();
        SecurityQuestion securityQuestion = questionDateBase
                .getQuestionFromID(questionID);
        return securityQuestion.getDescription();
    }

    /**
     * The id is assigned by autoincrement; the userID field of preUser is not written.
     */
    public void createNewUser(ManagerUser preUser) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_PASSWORD, preUser.getPasswordInMD5());
        values.put(DBHelper.COLUMN_QUESTION_ID, preUser.getSecurityQuestionID());
        values.put(DBHelper.COLUMN_SECURITY_ANSWER,
                preUser.getAnswerForSecurityQuestion());
        database.insert(DBHelper.TABLE_BASIC_INFO, null, values);

    }

    public void updatePreUser(ManagerUser user, String preOldpw) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_PASSWORD, preOldpw);
        // Writes preOldpw as the password of the row matching the user's id.
        database.update(DBHelper.TABLE_BASIC_INFO, values, DBHelper.COLUMN_ID + "=" + user.getUserID(), null);

    }

    public void updatePreUserQuestion(ManagerUser user) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_QUESTION_ID, user.getSecurityQuestionID());
        values.put(DBHelper.COLUMN_SECURITY_ANSWER,
                user.getAnswerForSecurityQuestion());
        database.update(DBHelper.TABLE_BASIC_INFO, values, DBHelper.COLUMN_ID + "=" + user.getUserID(), null);
    }


    /**
     * 更新lock_mode数据库中表中的数据lock_mode
     */
    public void updateLockMode(int mode) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_LOCK_MODE, mode);
        // With no where clause every row is updated; this has no effect until getLockMode has
        // inserted the first row.
        database.update(DBHelper.TABLE_LOCK_MODE, values, null, null);
    }

    /**
     * 从数据库中获取锁密码的模式
     */
    public int getLockMode() {

        //缺省值是1。
        int lockMode = 1;
        open();
        Cursor cursor = database.query(DBHelper.TABLE_LOCK_MODE, lockModeColums, null, null, null, null, null);

        //当数据为空的情况下，进行初始化
        if (cursor == null || cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put(DBHelper.COLUMN_LOCK_MODE, 1);
            database.insert(DBHelper.TABLE_LOCK_MODE, null, values);
        } else {
            if (cursor.moveToFirst()) {
                // The id is read but its value is not used.
                cursor.getInt(DBHelper.COLUMN_INDEX_ID);
                // Relies on lockModeColums listing lock_mode second.
                lockMode = cursor.getInt(DBHelper.COLUMN_INDEX_LOCK_MODE);
            }

        }
        if (cursor != null) {
            cursor.close();
        }
        close();

        return lockMode;

    }

}
