/*
 * Queues report events in the ContentProvider at ConfigKeys' events URI. addEvent inserts each
 * JSON event with a timestamp, and readEvents returns all stored events with the last id read.
 * deleteEvents then removes rows up to that id, so a read-send-delete cycle keeps events added in
 * the meantime, which get larger ids.
 */
package com.qb.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores, reads and deletes event rows through the provider's events URI.
 */
public class StorageHelper {
    private final Context context;
    private final ConfigKeys configKeys;

    public StorageHelper(Context context, ConfigKeys configKeys) {
        this.context = context;
        this.configKeys = configKeys;
    }

    public void addEvent(JSONObject event) {
        ContentValues values = new ContentValues();
        values.put("event", event.toString());
        // The timestamp is wall-clock milliseconds at insert time.
        values.put("ts", System.currentTimeMillis());
        context.getContentResolver().insert(configKeys.getEventsUri(), values);
    }

    public int countEvents() {
        Cursor cursor = context.getContentResolver().query(configKeys.getEventsUri(), new String[]{"_id"}, null, null, null);
        // A provider that returns no cursor counts as holding zero events.
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the last row id read and the stored events as a JSON array, oldest first, or null
     * when there are none.
     */
    public String[] readEvents() {
        Cursor cursor = context.getContentResolver().query(configKeys.getEventsUri(), new String[]{"_id", "event"}, null, null, "_id ASC");
        if (cursor == null) {
            return null;
        }
        try {
            JSONArray events = new JSONArray();
            String lastId = null;
            // Rows are read in ascending _id order, so lastId ends as the largest id read.
            while (cursor.moveToNext()) {
                lastId = cursor.getString(0);
                try {
                    // A row whose text is not valid JSON is logged and left out of the array, but
                    // its id still advances lastId, so the next deleteEvents removes it with the
                    // rest.
                    events.put(new JSONObject(cursor.getString(1)));
                } catch (Exception e) {
                    ReportLog.logError(e, "");
                }
            }
            // For rows 4, 5 and 6 the result is {"6", "[...three events...]"}; with no rows lastId
            // stays null and so does the result.
            return lastId == null ? null : new String[]{lastId, events.toString()};
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the rows up to and including lastId.
     */
    public int deleteEvents(String lastId) {
        // The id is passed as a selection argument, not spliced into the SQL. The return value is
        // the number of rows the provider reports deleted.
        return context.getContentResolver().delete(configKeys.getEventsUri(), "_id <= ?", new String[]{lastId});
    }
}
