/*
 * Reads and writes security questions kept in a "questions" table with id, language_tag and
 * description columns, through a shared DBHelper. The static fillQuestionTable seeds the table
 * from string-array resources, one row per question for each language key in mLanguageResourceMap.
 * An instance must call open() before any query or insert, because the database field stays null
 * until then; close() closes the shared helper. Lookups by locale reduce the device locale to a
 * key of that map and turn the matching rows into SecurityQuestion objects.
 */
package com.alsatec.galleryvault.applock.pattern;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alsatec.galleryvault.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SecurityQuestionsDataSource {
    private DBHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Projection used by every query here; createQuestionFromCursor reads only id and description
     * from it.
     */
    private String[] everyColumn = {"id", "language_tag", "description"};
    private Context context;

    public SecurityQuestionsDataSource(Context context) {
        // The helper singleton gets the application context, while the given context is kept for
        // reading resources and the locale.
        dbHelper = DBHelper.getInstance(context.getApplicationContext());
        this.context = context;
    }

    /**
     * Works on the database passed in rather than the instance field, so it needs no instance and
     * no open() call. Nothing here checks for existing rows, so each call inserts the full set of
     * questions again.
     */
    public static void fillQuestionTable(SQLiteDatabase database, Context context) {
        Log.d("PatternManager", "QuestionsDataSource fillQuestionTable:");
        for (String languageTag : mLanguageResourceMap.keySet()) {
            String[] questionsArray = context.getResources().getStringArray(mLanguageResourceMap.get(languageTag));
            for (String questionString : questionsArray) {
                Log.d("PatternManager", "QuestionsDataSource languageTag:" + languageTag);
                Log.d("PatternManager", "QuestionsDataSource questionString:" + questionString);
                ContentValues values = new ContentValues();
                values.put("language_tag", languageTag);
                values.put("description", questionString);
                database.insert("questions", null, values);
            }
        }
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public ArrayList<SecurityQuestion> getQuestionsForCurrentLocale() {
        String languageTag = getLanguageTagFromCurrentLocale();
        // Any English locale collapses to the single "en" key, e.g. "en_US" and "en_GB" both
        // become "en", while "zh_CN" is left as it is.
        if (languageTag.charAt(0) == 'e' && languageTag.charAt(1) == 'n') {
            languageTag = "en";
        }
        // A tag with no resource array, e.g. "fr_FR", falls back to English, so the query always
        // uses a key present in mLanguageResourceMap.
        if (!mLanguageResourceMap.containsKey(languageTag)) {
            languageTag = "en";
        }
        Cursor cursor = database.query(
                "questions", this.everyColumn, "language_tag =?",
                new String[] {languageTag}, null, null, null);

        if (cursor == null) {
            throw new RuntimeException("query questions from database returned null cursor.");
        }

        return createListWithQuestionsFromCursor(cursor);
    }

    private ArrayList<SecurityQuestion> createListWithQuestionsFromCursor(Cursor cursor) {
        ArrayList<SecurityQuestion> questionList = new ArrayList<>();
        // moveToNext starts before the first row, so an empty result gives an empty list; the
        // cursor is closed here, so callers must not use it afterwards.
        while (cursor.moveToNext()) {
            SecurityQuestion question = createQuestionFromCursor(cursor);
            questionList.add(question);
        }
        cursor.close();
        return questionList;
    }

    private SecurityQuestion createQuestionFromCursor(Cursor cursor) {
        int questionID = cursor.getInt(cursor.getColumnIndex("id"));
        String questionDescription = cursor.getString(cursor.getColumnIndex("description"));
        return new SecurityQuestion(questionID, questionDescription);
    }

    /**
     * Builds tags such as "zh_TW" from language and country, the same form as the map's Chinese
     * keys.
     */
    public String getLanguageTagFromCurrentLocale() {
        Locale locale;
        Configuration config = context.getResources().getConfiguration();
        locale = config.locale;
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * Throws instead of returning null when no row has this id.
     */
    public SecurityQuestion getQuestionFromID(long questionID) {
        Cursor cursor = database.query(
                "questions", this.everyColumn, "id =?",
                new String[] {String.valueOf(questionID)}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            SecurityQuestion question = createQuestionFromCursor(cursor);
            cursor.close();
            return question;
        } else {
            throw new RuntimeException(" Cannot find user question from id : " + questionID);
        }
    }

    /**
     * Only description is written, so the row has no language_tag and is not returned by the
     * "language_tag =?" filter in getQuestionsForCurrentLocale. Returns the new row id, or -1 when
     * the SQLite insert fails.
     */
    public long saveQuestion(SecurityQuestion question) {
        ContentValues values = new ContentValues();
        values.put("description", question.getDescription());
        long insertId = database.insert("questions", null,
                        values);
        return insertId;
    }

    /**
     * Maps each supported language tag to its string-array resource; the keys decide both which
     * rows are seeded and which tags getQuestionsForCurrentLocale accepts.
     */
    public static HashMap<String, Integer> mLanguageResourceMap = new HashMap<>();

    static {
        mLanguageResourceMap.put("en", R.array.security_questions_en_US);
        mLanguageResourceMap.put("zh_CN", R.array.security_questions_zh_CN);
        mLanguageResourceMap.put("zh_TW", R.array.security_questions_zh_TW);
    }
}
