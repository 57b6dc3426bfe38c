/*
 * SQLite store of names filed under an integer record id, read through the RecordStore methods.
 * onCreate makes the one table t_r at schema version 1, and each read opens the readable database,
 * runs a query and closes its cursor in a finally block, so a thrown exception still releases it.
 * lookupId and countOf run whatever SQL text the caller passes, while getNames binds the id as a
 * query parameter.
 */
package com.qb.adsdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The record store: table t_r holds names (n) under a record id (i).
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper implements AdDatabaseProvider.RecordStore {

    public DatabaseOpenHelper(Context context, String name) {
        // A null factory means the default cursor; with version 1 the empty onUpgrade runs only if
        // a higher version is passed here.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement _id gives each row an insertion order, which getNames sorts by.
        db.execSQL("create table t_r(_id integer primary key autoincrement,i integer,n varchar(255))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The first column of the query's first row, or -1 when it has none.
     */
    @Override
    public int lookupId(String sql) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    @Override
    public String[] getNames(int id) {
        Cursor cursor = getReadableDatabase().rawQuery("select n from t_r where i = ? order by _id",
                new String[]{String.valueOf(id)});
        try {
            // The array is sized from the row count before reading, so an id with no rows gives an
            // empty array, not null.
            String[] names = new String[cursor.getCount()];
            // The cursor starts before the first row, so moveToNext visits each row once, in _id
            // order.
            for (int i = 0; cursor.moveToNext(); i++) {
                names[i] = cursor.getString(0);
            }
            return names;
        } finally {
            cursor.close();
        }
    }

    /**
     * The number of rows the query gives.
     */
    @Override
    public int countOf(String sql) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
