/*
 * Opens the SQLite database lockquestion.db, which has three tables: questions for security
 * questions, information for the password, chosen question id and answer, and lockmodes for an
 * integer lock mode. onCreate creates all three tables and then seeds the questions table through
 * SecurityQuestionsDataSource. onUpgrade drops the tables and rebuilds them, so any version change
 * erases the stored password and mode. getInstance keeps one helper for the process.
 */
package com.alsatec.galleryvault.applock.pattern;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 管理密码，安全性密码等的数据库，单例模式
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String TABLE_BASIC_INFO = "information";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PASSWORD = "password";

    public static final String COLUMN_QUESTION_ID = "question_id";
    public static final String COLUMN_SECURITY_ANSWER = "answer";
    public static final String TABLE_QUESTIONS = "questions";
    public static final String COLUMN_LANGUAGE_TAG = "language_tag";

    public static final String COLUMN_DESCRIPTION = "description";

    public static final String TABLE_LOCK_MODE = "lockmodes";
    public static final String COLUMN_LOCK_MODE = "lock_mode";
    /**
     * These indices follow the column order of CREATE_LOCK_MODE_TABLE and the projection
     * InfoDataSource queries with: id at 0, lock_mode at 1.
     */
    public static final int COLUMN_INDEX_ID = 0;
    public static final int COLUMN_INDEX_LOCK_MODE = 1;

    private static final String DATABASE_NAME = "lockquestion.db";
    /**
     * Raising this number runs onUpgrade on existing installs, which deletes all rows.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Kept so that onCreate, which runs later on first database access, can pass a context to the
     * question seeding.
     */
    private Context mContext;
    private static final String CREATE_SECURITY_QUESTIONS_TABLE = "create table "
            + TABLE_QUESTIONS + "("
            + COLUMN_ID + " integer primary key autoincrement,"
            + COLUMN_LANGUAGE_TAG + " text, "
            + COLUMN_DESCRIPTION + " text);";

    private static final String CREATE_BASE_INFO_TABLE = "create table "
            + TABLE_BASIC_INFO + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_QUESTION_ID + " integer, "
            + COLUMN_SECURITY_ANSWER + " text, "
            + COLUMN_PASSWORD + " text);";

    private static final String CREATE_LOCK_MODE_TABLE = "create table "
            + TABLE_LOCK_MODE + "("
            + COLUMN_ID + " integer primary key autoincrement,"
            + COLUMN_LOCK_MODE + " integer);";

    private static DBHelper mDBHelperInstance;

    /**
     * 单例模式，获取实例
     */
    public static DBHelper getInstance(Context context) {
        // Built on the first call with the context given then; contexts passed in later calls are
        // ignored.
        if (mDBHelperInstance == null) {
            mDBHelperInstance = new DBHelper(context);
        }
        return mDBHelperInstance;
    }

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SECURITY_QUESTIONS_TABLE);
        db.execSQL(CREATE_BASE_INFO_TABLE);
        db.execSQL(CREATE_LOCK_MODE_TABLE);
        // Seeding runs after the tables are created and uses the same db handle, so the question
        // ids exist before any information row refers to them.
        SecurityQuestionsDataSource.fillQuestionTable(db, mContext);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("acmllaugh1", "Upgrading database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
        // All three tables are dropped, then onCreate rebuilds and reseeds them, leaving no user
        // row and no lock mode row.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUESTIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BASIC_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCK_MODE);
        onCreate(db);
    }
}
