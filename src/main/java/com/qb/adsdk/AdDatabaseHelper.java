/*
 * Opens a local SQLite database holding two tables, which the log lines call the ad click and ad
 * request tables. Both tables have a time column, a type column and several text columns. Any
 * change of schema version drops both tables and builds them again, so stored rows do not survive
 * an upgrade.
 */
package com.qb.adsdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Ad database helper
 */
public class AdDatabaseHelper extends SQLiteOpenHelper {
    public AdDatabaseHelper(@Nullable Context context) {
        // Schema version 7. Raising it makes Android call onUpgrade the next time the database
        // opens, and onUpgrade wipes both tables.
        super(context, "q_b.db", null, 7);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table t_a_c(_id integer primary key autoincrement,t long,ty varchar(255), u varchar(255),v varchar(255),vu varchar(255),c text)");
        Log.i("AD_SDK", "create table t_ad_click ");
        db.execSQL("create table t_a_q(_id integer primary key autoincrement,t long,ty varchar(255), i varchar(255), u varchar(255),v varchar(255),vu varchar(255),rc varchar(255))");
        Log.i("AD_SDK", "create table t_ad_request ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("AD_SDK", "u old = " + oldVersion + " new = " + newVersion);
        // The upgrade keeps no data: both tables are dropped before onCreate rebuilds them, and
        // "if exists" lets this run even when a table is absent.
        db.execSQL("drop table if exists t_a_c");
        db.execSQL("drop table if exists t_a_q");
        onCreate(db);
    }
}
