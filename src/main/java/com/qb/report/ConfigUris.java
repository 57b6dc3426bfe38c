/*
 * Creates the provider's SQLite database qb_report.db at version 1 with two tables. events holds
 * each event's text and timestamp; props holds typed, timestamped values. onUpgrade does nothing,
 * so raising the version keeps the old tables unchanged.
 */
package com.qb.report;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The provider's database: the events table (event, ts) and the props table (type, ts, value).
 */
public class ConfigUris extends SQLiteOpenHelper {

    public ConfigUris(Context context) {
        super(context, "qb_report.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT NOT NULL, ts INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE props (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, ts INTEGER NOT NULL, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
