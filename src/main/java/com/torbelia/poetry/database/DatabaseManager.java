/*
 * Data-access layer over the poetry SQLite database. One static helper and one static connection
 * are shared by all instances; openForRead or openForWrite opens them lazily, and every instance
 * method runs against that connection. Inserts first look for an existing row by id, and reads map
 * cursor rows into Poet and Poetry objects. Most data methods catch any exception, report it to
 * Firebase crash reporting and return a fallback: false, -1, null or an empty list.
 * getPoetryOfTheDay ties these together: it reads today's stored pick, or it draws a random poem
 * whose poet is not blocked and stores it.
 */
package com.torbelia.poetry.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.torbelia.poetry.model.Poet;
import com.torbelia.poetry.model.Poetry;
import com.google.firebase.crash.FirebaseCrash;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatabaseManager {
    /**
     * Created once from the first context given and reused by every later open.
     */
    private static DatabaseHelper mDbHelper;
    /**
     * The single connection that all instance methods use. It stays null until openForRead or
     * openForWrite runs, so one of them must be called before any data method.
     */
    private static SQLiteDatabase mDatabase;

    /**
     * Returns the cached connection while it is still open, whichever way it was opened. Otherwise
     * it asks the helper for a readable database and caches the result.
     */
    public static SQLiteDatabase openForRead(Context context) {
        if (mDatabase != null && mDatabase.isOpen())
            return mDatabase;
        else
            mDatabase = getDatabaseHelper(context).getReadableDatabase();

        return mDatabase;
    }

    /**
     * If a connection opened by openForRead is still open, it is returned here as is; only a null
     * or closed connection leads to getWritableDatabase.
     */
    public static SQLiteDatabase openForWrite(Context context) {
        if (mDatabase != null && mDatabase.isOpen())
            return mDatabase;
        else
            mDatabase = getDatabaseHelper(context).getWritableDatabase();

        return mDatabase;
    }

    /**
     * The helper is built from the context of the first call; contexts passed on later calls are
     * ignored.
     */
    private static DatabaseHelper getDatabaseHelper(Context context) {
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(context);
        }
        return mDbHelper;
    }

    public static void close() {
    }

    /**
     * A poet whose id already exists is not inserted again, so a duplicate returns false just as a
     * failed insert does. The insert returns -1 on error, which also keeps the result false.
     */
    public boolean insertPoet(Poet poet) {
        long id = -1;
        try {
            Poet oldPoet = getPoetById(poet.getId());

            if (oldPoet == null) {
                ContentValues value = new ContentValues();
                value.put(DatabaseHelper.POET_ID, poet.getId());
                value.put(DatabaseHelper.POET_NAME, poet.getName());
                value.put(DatabaseHelper.POET_ABOUT, poet.getAbout());
                id = mDatabase.insert(DatabaseHelper.TABLE_POETS, null, value);
            }
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return id != -1;
    }

    /**
     * There is no duplicate check here: blocking the same poet twice stores two rows, and
     * removeFromBlockedPoets deletes all of them at once.
     */
    public boolean insertBlockedPoet(int poetId) {
        long id = -1;
        try {
            ContentValues value = new ContentValues();
            value.put(DatabaseHelper.POET_ID, poetId);
            id = mDatabase.insert(DatabaseHelper.TABLE_BLOCKED_POETS, null, value);
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return id != -1;
    }

    /**
     * Same existence check as insertPoet, keyed on the poetry id. Unlike the daily pick, no
     * AddedDate is written, so the column default fills it.
     */
    public boolean insertPoetry(Poetry poetry) {
        long id = -1;
        try {
            Poetry oldPoetry = getPoetryById(poetry.getId());

            if (oldPoetry == null) {
                ContentValues value = new ContentValues();
                value.put(DatabaseHelper.POETRY_ID, poetry.getId());
                value.put(DatabaseHelper.POETRY_TITLE, poetry.getTitle());
                value.put(DatabaseHelper.POETRY_CONTENT, poetry.getContent());
                value.put(DatabaseHelper.POET_ID, poetry.getPoetId());
                value.put(DatabaseHelper.POETRY_IS_FAVORITE, poetry.getIsFavorite());
                id = mDatabase.insert(DatabaseHelper.TABLE_POETRIES, null, value);
            }
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return id != -1;
    }

    /**
     * AddedDate is stamped with local time as day.month.year hour:minute:second, replacing the
     * column default. getPoetryOfTheDay can then find a day's pick with a prefix match on the day
     * part.
     */
    private boolean insertPoetryOfTheDay(Poetry poetry) {
        long id = -1;
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            ContentValues value = new ContentValues();
            value.put(DatabaseHelper.POETRY_ID, poetry.getId());
            value.put(DatabaseHelper.POETRY_TITLE, poetry.getTitle());
            value.put(DatabaseHelper.POETRY_CONTENT, poetry.getContent());
            value.put(DatabaseHelper.POET_ID, poetry.getPoetId());
            value.put(DatabaseHelper.ADDED_DATE, sdf.format(calendar.getTimeInMillis()));
            value.put(DatabaseHelper.POETRY_IS_FAVORITE, poetry.getIsFavorite());
            id = mDatabase.insert(DatabaseHelper.TABLE_POETRY_OF_THE_DAY, null, value);
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return id != -1;
    }

    /**
     * queryNumEntries returns a long, which is narrowed to int here; this method does not catch
     * exceptions.
     */
    public int rowsCountOfPoetTable() {
        return (int) DatabaseUtils.queryNumEntries(mDatabase, DatabaseHelper.TABLE_POETS);
    }

    public int rowsCountOfPoetryTable() {
        return (int) DatabaseUtils.queryNumEntries(mDatabase, DatabaseHelper.TABLE_POETRIES);
    }

    /**
     * Returns null when no row matches or when anything throws. Only the first row is read, so if
     * several rows share a poet id, the first one the cursor returns wins.
     */
    public Poet getPoetById(int poetId) {
        Poet poet = null;
        try {
            String whereStatement = DatabaseHelper.POET_ID + " = ? ";
            String[] selectionArgs = {String.valueOf(poetId)};
            Cursor cursor = mDatabase.query(DatabaseHelper.TABLE_POETS, new String[]{DatabaseHelper.POET_ID, DatabaseHelper.POET_NAME, DatabaseHelper.POET_ABOUT}, whereStatement, selectionArgs, null, null, null);
            // Both the count check and moveToFirst guard the empty result; with no match, poet
            // stays null.
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                poet = new Poet(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POET_ID)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POET_NAME)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POET_ABOUT)));
            }
            cursor.close();
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return poet;
    }

    /**
     * Same lookup pattern as getPoetById: the poetry table is searched by PoetryId, and the result
     * is null on no match or error.
     */
    public Poetry getPoetryById(int poetryId) {
        Poetry poetry = null;
        try {
            String whereStatement = DatabaseHelper.POETRY_ID + " = ? ";
            String[] selectionArgs = {String.valueOf(poetryId)};
            Cursor cursor = mDatabase.query(DatabaseHelper.TABLE_POETRIES, DatabaseHelper.POETRY_COLUMNS, whereStatement, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                poetry = new Poetry(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POETRY_ID)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POETRY_TITLE)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POETRY_CONTENT)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POET_ID)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POETRY_IS_FAVORITE)));
            }
            cursor.close();
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return poetry;
    }

    /**
     * ORDER BY RANDOM() LIMIT 1 returns one row chosen at random. An empty table yields no row, so
     * moveToNext fails and the result is null.
     */
    public Poetry getRandomPoetry() {
        Poetry poetry = null;
        try {
            String query = "SELECT * FROM " + DatabaseHelper.TABLE_POETRIES + " ORDER BY RANDOM() LIMIT 1";
            Cursor cursor = mDatabase.rawQuery(query, null);
            if (cursor == null) {
                getRandomPoetry();
            } else if (cursor.moveToNext()) {
                poetry = new Poetry(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POETRY_ID)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POETRY_TITLE)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POETRY_CONTENT)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POET_ID)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POETRY_IS_FAVORITE)));
            }
            cursor.close();
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return poetry;
    }

    /**
     * Matches on PoetryId and rewrites title, content, poet id and favorite flag, leaving
     * AddedDate untouched. The result is true only when exactly one row changed, so an id that is
     * not in the table returns false.
     */
    public boolean updatePoetry(Poetry poetry) {
        long rows = -1;
        try {
            ContentValues value = new ContentValues();

            value.put(DatabaseHelper.POETRY_TITLE, poetry.getTitle());
            value.put(DatabaseHelper.POETRY_CONTENT, poetry.getContent());
            value.put(DatabaseHelper.POET_ID, poetry.getPoetId());
            value.put(DatabaseHelper.POETRY_IS_FAVORITE, poetry.getIsFavorite());
            rows = mDatabase.update(DatabaseHelper.TABLE_POETRIES, value, DatabaseHelper.POETRY_ID + " = ? ", new String[]{Integer.toString(poetry.getId())});

        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return rows == 1;
    }

    /**
     * True when at least one row was removed; an id that is not present gives 0 rows and false.
     */
    public boolean deletePoetry(Integer poetryId) {
        int rows = 0;
        try {
            rows = mDatabase.delete(DatabaseHelper.TABLE_POETRIES, DatabaseHelper.POETRY_ID + " = ? ", new String[]{Integer.toString(poetryId)});
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return rows > 0;
    }

    /**
     * Clears every poet row. An already empty table also returns false, since no row was deleted.
     */
    public boolean deletePoets() {
        int rows = 0;
        try {
            rows = mDatabase.delete(DatabaseHelper.TABLE_POETS, null, null);
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return rows > 0;
    }

    /**
     * Whether rows stays -1 after an exception or becomes 0 for an empty table, the result is
     * false; only a positive delete count returns true.
     */
    public boolean deletePoetries() {
        int rows = -1;
        try {
            rows = mDatabase.delete(DatabaseHelper.TABLE_POETRIES, null, null);
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return rows > 0;
    }

    /**
     * Unlike the other deletes, this returns the raw count: the number of rows removed, 0 when the
     * poet was not blocked, or -1 if the delete threw.
     */
    public Integer removeFromBlockedPoets(Integer poetId) {
        int rows = -1;
        try {
            rows = mDatabase.delete(DatabaseHelper.TABLE_BLOCKED_POETS, DatabaseHelper.POET_ID + " = ? ", new String[]{Integer.toString(poetId)});
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return rows;
    }

    /**
     * Returns all poets sorted by name, or an empty list on error.
     */
    public List<Poet> getPoetList() {
        List<Poet> resultList = new ArrayList<>();
        try {
            String query = "SELECT * FROM " + DatabaseHelper.TABLE_POETS + " ORDER BY " + DatabaseHelper.POET_NAME + " ASC";
            Cursor cursor = mDatabase.rawQuery(query, null);
            // On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Poet poet = new Poet(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POET_ID)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POET_NAME)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POET_ABOUT)));
                resultList.add(poet);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return resultList;
    }

    /**
     * Rows come without ORDER BY, so each page follows SQLite's scan order rather than name order.
     */
    public List<Poet> getPoetList(int pageIndex) {
        List<Poet> resultList = new ArrayList<>();
        try {
            // The offset is (pageIndex-1)*10, so pageIndex 2 skips 10 rows and returns up to 10.
            // pageIndex is an int, so concatenating it into the SQL gives only a number.
            String query = "SELECT * FROM " + DatabaseHelper.TABLE_POETS + " LIMIT ((" + pageIndex + "-1)*10), 10";
            Cursor cursor = mDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Poet poet = new Poet(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POET_ID)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POET_NAME)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POET_ABOUT)));
                resultList.add(poet);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return resultList;
    }

    /**
     * Any matching row sets poet, so the result is true when the id appears at least once in the
     * blocked table. The Poet built here carries only the id; it serves as a found flag.
     */
    public Boolean isBlockedPoet(int id) {
        Poet poet = null;
        try {
            String[] selectionArgs = {Integer.toString(id)};
            Cursor cursor = mDatabase.query(DatabaseHelper.TABLE_BLOCKED_POETS, null, DatabaseHelper.POET_ID + " = ? ", selectionArgs, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                poet = new Poet(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POET_ID)));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return poet != null;
    }

    /**
     * The name is wrapped in % wildcards and bound as an argument, so it matches any poet name
     * that contains it. SQLite LIKE ignores case for ASCII letters. A null poetName is
     * concatenated as the text null.
     */
    public List<Poet> getPoetListByPoetName(String poetName) {
        List<Poet> resultList = new ArrayList<>();
        try {
            String[] selectionArgs = {'%' + poetName + '%'};
            Cursor cursor = mDatabase.query(DatabaseHelper.TABLE_POETS, null, DatabaseHelper.POET_NAME + " LIKE ?", selectionArgs, null, null, DatabaseHelper.POET_NAME + " ASC", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Poet poet = new Poet(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POET_ID)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POET_NAME)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POET_ABOUT)));
                resultList.add(poet);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return resultList;
    }

    /**
     * Returns newest ids first. The inner do-while reads every row in one pass, leaving the cursor
     * past the end so the outer while exits; on an empty table the outer check stops before any
     * read.
     */
    public List<Poetry> getPoetryList() {
        List<Poetry> resultList = new ArrayList<>();
        try {
            String query = "SELECT * FROM " + DatabaseHelper.TABLE_POETRIES + " ORDER BY " + DatabaseHelper.POETRY_ID + " DESC";
            Cursor cursor = mDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                do {
                    Poetry poetry = new Poetry(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POETRY_ID)),
                            cursor.getString(cursor.getColumnIndex(DatabaseHelper.POETRY_TITLE)),
                            cursor.getString(cursor.getColumnIndex(DatabaseHelper.POETRY_CONTENT)),
                            cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POET_ID)),
                            cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POETRY_IS_FAVORITE)));
                    resultList.add(poetry);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return resultList;
    }

    public List<Poetry> getPoetryList(int pageIndex) {
        List<Poetry> resultList = new ArrayList<>();
        try {
            // Same paging arithmetic as getPoetList(int): pageIndex 1 gives offset 0, up to 10
            // rows.
            String query = "SELECT * FROM " + DatabaseHelper.TABLE_POETRIES + " LIMIT ((" + pageIndex + "-1)*10), 10";
            Cursor cursor = mDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Poetry poetry = new Poetry(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POETRY_ID)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POETRY_TITLE)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POETRY_CONTENT)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POET_ID)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POETRY_IS_FAVORITE)));
                resultList.add(poetry);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return resultList;
    }

    /**
     * Substring match on the title only, with the same wildcard wrapping as getPoetListByPoetName;
     * rows come in scan order.
     */
    public List<Poetry> getPoetryListByPoetryName(String search) {
        List<Poetry> resultList = new ArrayList<>();
        try {
            String[] selectionArgs = {'%' + search + '%'};
            Cursor cursor = mDatabase.query(DatabaseHelper.TABLE_POETRIES, null, DatabaseHelper.POETRY_TITLE + " LIKE ?", selectionArgs, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Poetry poetry = new Poetry(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POETRY_ID)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POETRY_TITLE)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POETRY_CONTENT)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POET_ID)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POETRY_IS_FAVORITE)));
                resultList.add(poetry);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return resultList;
    }

    /**
     * Returns every poem stored for one poet, sorted by title; an unknown poet id gives an empty
     * list.
     */
    public List<Poetry> getPoetryListByPoetId(int poetId) {
        List<Poetry> resultList = new ArrayList<>();
        try {
            String[] selectionArgs = {Integer.toString(poetId)};
            Cursor cursor = mDatabase.query(DatabaseHelper.TABLE_POETRIES, null, DatabaseHelper.POET_ID + " = ? ", selectionArgs, null, null, DatabaseHelper.POETRY_TITLE, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Poetry poetry = new Poetry(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POETRY_ID)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POETRY_TITLE)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POETRY_CONTENT)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POET_ID)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POETRY_IS_FAVORITE)));
                resultList.add(poetry);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return resultList;
    }

    /**
     * The favorite flag is stored as an integer, and only rows whose value is exactly 1 are
     * returned, sorted by title.
     */
    public List<Poetry> getFavoriteList() {
        List<Poetry> resultList = new ArrayList<>();
        try {
            Cursor cursor = mDatabase.query(DatabaseHelper.TABLE_POETRIES, DatabaseHelper.POETRY_COLUMNS, DatabaseHelper.POETRY_IS_FAVORITE + " = ? ", new String[]{Integer.toString(1)}, null, null, DatabaseHelper.POETRY_TITLE, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Poetry poetry = new Poetry(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POETRY_ID)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POETRY_TITLE)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POETRY_CONTENT)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POET_ID)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POETRY_IS_FAVORITE)));
                resultList.add(poetry);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return resultList;
    }

    /**
     * Returns today's stored pick when one exists; otherwise it draws, stores and returns a new
     * one. The result is null when no poem has an unblocked poet, or on error.
     */
    public Poetry getPoetryOfTheDay() {
        Poetry poetry = null;
        try {
            Calendar calendar = Calendar.getInstance();
            // This day-only pattern matches the prefix that insertPoetryOfTheDay writes, so the
            // LIKE argument today plus % finds a pick stored at any time on the same local day.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            String today = sdf.format(calendar.getTimeInMillis());
            Cursor cursor = mDatabase.query(DatabaseHelper.TABLE_POETRY_OF_THE_DAY, DatabaseHelper.POETRY_COLUMNS, DatabaseHelper.ADDED_DATE + " LIKE ? ", new String[]{today + '%'}, null, null, null);
            cursor.moveToFirst();
            // If several picks are stored for today, the loop keeps the last row the cursor
            // returns.
            while (!cursor.isAfterLast()) {
                poetry = new Poetry(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POETRY_ID)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POETRY_TITLE)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.POETRY_CONTENT)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POET_ID)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.POETRY_IS_FAVORITE)));
                cursor.moveToNext();
            }
            cursor.close();

            // No poetry stored for today yet: pick a random one from a poet that is not blocked.
            // With every poem's poet blocked there is none to pick, and null is returned.
            if (poetry == null && DatabaseUtils.queryNumEntries(mDatabase, DatabaseHelper.TABLE_POETRIES,
                    DatabaseHelper.POET_ID + " NOT IN (SELECT " + DatabaseHelper.POET_ID + " FROM " + DatabaseHelper.TABLE_BLOCKED_POETS + ")") > 0) {
                // The count check above ensures at least one eligible poem exists, so the loop
                // keeps drawing random poems and retries each draw whose poet is blocked.
                while (true) {
                    poetry = getRandomPoetry();

                    if (!isBlockedPoet(poetry.getPoetId())) {
                        // Once this insert succeeds, later calls on the same day find the pick
                        // through the query above instead of drawing again.
                        insertPoetryOfTheDay(poetry);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            FirebaseCrash.report(ex);
        }
        return poetry;
    }
}
