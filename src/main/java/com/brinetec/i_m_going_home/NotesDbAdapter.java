/*
 * Wraps one SQLite table of named points, reached through an SQLiteOpenHelper that creates the
 * table when the database file is first made. Callers construct it with a Context, call open
 * before any insert, update or fetch, and call close when done. The writable handle in mDb is the
 * state all those calls share. Coordinates are stored as text, exactly the strings passed in, so
 * nothing here parses numbers.
 */
package com.brinetec.i_m_going_home;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved home points: one row each, with the name and the coordinates as typed.
 */
public class NotesDbAdapter {

    private static final String DATABASE_NAME = "data";
    private static final String DATABASE_TABLE = "notes";
    private static final int DATABASE_VERSION = 1;

    /**
     * The _id name is the key column Android's cursor adapters expect, and all three text columns
     * reject null.
     */
    private static final String DATABASE_CREATE = "create table notes (_id integer primary key autoincrement, "
            + "title text not null, keylon text not null, keylat text not null);";

    private final Context mCtx;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        /**
         * Empty: this runs only when the stored version is below DATABASE_VERSION, which is 1
         * here.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public NotesDbAdapter(Context ctx) {
        mCtx = ctx;
    }

    public NotesDbAdapter open() {
        // Must run before the other methods, which all use mDb. On a fresh install this call
        // creates the file and runs onCreate.
        mDb = new DatabaseHelper(mCtx).getWritableDatabase();
        return this;
    }

    public void close() {
        mDb.close();
    }

    /** Returns the new row id, or -1 when the insert failed. */
    public long createNote(String title, String keylon, String keylat) {
        return mDb.insert(DATABASE_TABLE, null, values(title, keylon, keylat));
    }

    /**
     * The row id is bound as an argument rather than joined into the SQL. The result is true when
     * at least one row changed and false when no row has that id.
     */
    public boolean updateNote(long rowId, String title, String keylon, String keylat) {
        return mDb.update(DATABASE_TABLE, values(title, keylon, keylat), "_id=?",
                new String[] { String.valueOf(rowId) }) > 0;
    }

    /** The row's cursor, moved to the row. */
    public Cursor fetchNote(long rowId) {
        // When no row matches, moveToFirst fails and the cursor's count is zero, so callers must
        // check getCount before they read columns. The caller owns the cursor and closes it.
        Cursor cursor = mDb.query(DATABASE_TABLE, new String[] { "_id", "title", "keylon", "keylat" }, "_id=?",
                new String[] { String.valueOf(rowId) }, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * createNote and updateNote both use this, so they write the same three columns. _id is left
     * out, so SQLite assigns it on insert and keeps it on update.
     */
    private static ContentValues values(String title, String keylon, String keylat) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("keylon", keylon);
        values.put("keylat", keylat);
        return values;
    }
}
