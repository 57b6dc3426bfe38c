/*
 * Serves the events and props tables of a SQLite helper, plus a one-row configs view backed by
 * ConfigStore, under the authority formed from the package name and ".QBDataContentProvider".
 * onCreate stores the package name and version into ReportProperties, starts ComponentRegistry,
 * registers the three paths and creates the helper. If opening the database throws
 * SQLiteException, enabled turns false. After that, query returns null, insert returns the given
 * uri and delete returns 0 for the rest of the process. Inserts need fixed columns, and update and
 * getType do nothing.
 */
package com.qb.report;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public class QBDataContentProvider extends ContentProvider {
    /**
     * Stays null if getContext() was null in onCreate.
     */
    private ConfigUris database;
    private ContentResolver contentResolver;

    private final static int EVENTS_CODE = 1;
    private final static int PROPS_CODE = 2;
    private final static int CONFIGS_CODE = 3;

    /**
     * One-way switch: no code path sets it back to true.
     */
    private boolean enabled = true;

    private ConfigStore configuration;

    /**
     * Static and shared by every instance of this provider, and each onCreate adds its three paths
     * to it.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * The package name is stored before the version lookup, which needs it; ReportProperties keeps
     * only the first value per key, so later calls cannot change either.
     */
    private void initAppInfo(Context context) {
        String pkgName = "";
        try {
            pkgName = context.getApplicationContext().getPackageName();
        } catch (Exception e) {
            ReportLog.logError(e, "Exception getting app packageName");
        }
        ReportProperties.setProperty(ReportProperties.PACKAGE_NAME, pkgName);

        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
        } catch (Exception e) {
            ReportLog.logError(e, "Exception getting app version name");
        }
        ReportProperties.setProperty(ReportProperties.APP_VERSION, versionName);
    }

    private Uri insertProperty(Uri uri, ContentValues values) {
        SQLiteDatabase db;
        try {
            db = database.getWritableDatabase();
        } catch (SQLiteException e) {
            enabled = false;
            ReportLog.logError(e, "");
            return uri;
        }
        // Props rows need type, ts and value; if any is missing nothing is written and the bare
        // uri comes back without an id.
        if (values.containsKey("type")
                && values.containsKey("ts")
                && values.containsKey("value")) {
            long rowId = db.insert("props", "_id", values);
            // SQLiteDatabase.insert returns -1 on failure, which gives a uri ending in /-1.
            return ContentUris.withAppendedId(uri, rowId);
        }

        return uri;
    }

    @Override
    public boolean onCreate() {
        Context c = getContext();
        if (c != null) {
            initAppInfo(c);
            ComponentRegistry.init(c);
            configuration = (ConfigStore) ComponentRegistry.get("qb_report_configuration");
            String pkgName = ReportProperties.getProperty(ReportProperties.PACKAGE_NAME,"");
            // The authority depends on the package name stored in initAppInfo just above, so that
            // call must come first.
            String authority = pkgName + ".QBDataContentProvider";
            contentResolver = c.getContentResolver();

            uriMatcher.addURI(authority, "events", EVENTS_CODE);
            uriMatcher.addURI(authority, "props", PROPS_CODE);
            uriMatcher.addURI(authority, "configs", CONFIGS_CODE);

            database = new ConfigUris(c);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!enabled) {
            return null;
        }
        Cursor result = null;
        try {
            // Unregistered uris match NO_MATCH, reach no branch and return null.
            int code = uriMatcher.match(uri);
            if (code == EVENTS_CODE) { // 事件上报数据处理
                try {
                    // The writable database is opened even for reads, so a failure here also
                    // disables the provider.
                    SQLiteDatabase db = database.getWritableDatabase();
                    result = db.query("events", projection, selection, selectionArgs, null, null, sortOrder);
                } catch (SQLiteException e) {
                    enabled = false;
                    ReportLog.logError(e, "");
                }
            } else if (code == PROPS_CODE) {
                try {
                    SQLiteDatabase db = database.getWritableDatabase();
                    result = db.query("props", projection, selection, selectionArgs, null, null, sortOrder);
                } catch (SQLiteException e) {
                    enabled = false;
                    ReportLog.logError(e, "");
                }
            } else if (code == CONFIGS_CODE) { // 读取配置
                // Configs come from ConfigStore, not SQLite; the cursor has one column and exactly
                // one row, and a null config is sent as "".
                String config = configuration.getConfig();
                String[] columns = new String[]{ ConfigKeys.CONFIG_COLUMN };
                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(new Object[]{ config == null ? "" : config });
                return cursor;
            }
        } catch (Exception e) {
            // Other exceptions are logged without disabling, and whatever result was set is
            // returned.
            ReportLog.logError(e, "");
        }

        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!enabled) {
            return uri;
        }
        // Null or empty values are rejected before the uri is matched, so nothing is stored.
        if (values == null || values.size() == 0) {
            return uri;
        }
        try {
            int code = uriMatcher.match(uri);
            if (code == EVENTS_CODE) { // 事件上报数据处理
                SQLiteDatabase db;
                try {
                    db = database.getWritableDatabase();
                } catch (SQLiteException e) {
                    enabled = false;
                    ReportLog.logError(e, "");
                    return uri;
                }
                // Event rows need event and ts; otherwise control falls through to return the
                // given uri.
                if (values.containsKey("event")
                        && values.containsKey("ts")) {
                    long rowId = db.insert("events", "_id", values);
                    return ContentUris.withAppendedId(uri, rowId);
                }
            } else if (code == PROPS_CODE) {
                return insertProperty(uri, values);
            } else if (code == CONFIGS_CODE) {
                return insertConfig(uri, values);
            }
        } catch (Exception e) {
            ReportLog.logError(e, "");
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!enabled) {
            return 0;
        }
        try {
            int code = uriMatcher.match(uri);
            // Only events and props support delete; configs and unknown uris return 0.
            if (EVENTS_CODE == code) { // 事件上报数据处理
                try {
                    SQLiteDatabase db = database.getWritableDatabase();
                    return db.delete("events", selection, selectionArgs);
                } catch (SQLiteException e) {
                    enabled = false;
                    ReportLog.logError(e, "");
                    return 0;
                }
            } else if (PROPS_CODE == code) { // 属性上报数据处理
                try {
                    SQLiteDatabase db = database.getWritableDatabase();
                    return db.delete("props", selection, selectionArgs);
                } catch (SQLiteException e) {
                    enabled = false;
                    ReportLog.logError(e, "");
                    return 0;
                }
            }
        } catch (Exception e) {
            ReportLog.logError(e, "");
        }

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Updates are never applied; 0 is returned for any uri.
        return 0;
    }

    private Uri insertConfig(Uri uri, ContentValues values) {
        String config = values.getAsString(ConfigKeys.CONFIG_COLUMN);
        configuration.setConfig(config);
        // Observers of the configs uri are notified so they can query the new value.
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }
}
