/*
 * Defines the SQLite schema for the local poetry store. It holds the table and column names that
 * DatabaseManager shares, and it creates four tables when the database is first opened. The poetry
 * and poetry-of-the-day tables carry the same named columns, so one projection can read either.
 * The poetry-of-the-day table has its own autoincrement _id, so the same poetry id can be stored
 * for many days.
 */
package com.torbelia.poetry.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "poetry";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created under an
     * older version.
     */
    private static final int DATABASE_VERSION = 1;
    static final String TABLE_POETRIES = "poetry";
    static final String TABLE_POETS = "poet";
    static final String TABLE_BLOCKED_POETS = "blockedPoet";
    static final String TABLE_POETRY_OF_THE_DAY = "poetryOfTheDay";
    static final String POETRY_ID = "PoetryId";
    static final String POETRY_TITLE = "PoetryTitle";
    static final String POETRY_CONTENT = "PoetryContent";
    static final String POETRY_IS_FAVORITE = "IsFavorite";
    static final String POET_ID = "PoetId";
    static final String POET_NAME = "PoetName";
    static final String POET_ABOUT = "PoetAbout";
    static final String POETRY_IS_READ = "IsRead";
    static final String ADDED_DATE = "AddedDate";
    /**
     * One projection serves both the poetry and poetry-of-the-day tables; it leaves out the
     * latter's _id, and readers look columns up by name.
     */
    static final String[] POETRY_COLUMNS = {POETRY_ID, POETRY_TITLE, POETRY_CONTENT, ADDED_DATE, POET_ID, POETRY_IS_FAVORITE};

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Callers pass PoetryId on insert, so SQLite assigns an AUTOINCREMENT value only when a
        // row omits it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_POETRIES + "(" +
                POETRY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                POETRY_TITLE + " TEXT," +
                POETRY_CONTENT + " TEXT," +
                POET_ID + " INTEGER," +
                ADDED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
                POETRY_IS_FAVORITE + " INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_POETS + "(_id INTEGER PRIMARY KEY," +
                POET_ID + " INTEGER," +
                POET_NAME + " TEXT," +
                POET_ABOUT + " TEXT);");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BLOCKED_POETS + "(_id INTEGER PRIMARY KEY," + POET_ID + " INTEGER);");

        // AddedDate defaults to CURRENT_TIMESTAMP, but insertPoetryOfTheDay always writes its own
        // day.month.year string, and getPoetryOfTheDay matches on that format.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_POETRY_OF_THE_DAY + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                POETRY_ID + " INTEGER," +
                POETRY_TITLE + " TEXT," +
                POETRY_CONTENT + " TEXT," +
                POET_ID + " INTEGER," +
                ADDED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
                POETRY_IS_FAVORITE + " INTEGER);");
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
