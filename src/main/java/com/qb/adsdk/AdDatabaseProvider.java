/*
 * Lazily builds one shared RecordStore, a DatabaseOpenHelper on a fixed database file, for SQL id
 * lookups, name lookups and counts.
 */
package com.qb.adsdk;

import android.content.Context;

public class AdDatabaseProvider {

    private static volatile RecordStore instance;

    public static RecordStore getDatabase(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (AdDatabaseProvider.class) {
            // Checked again under the lock so two threads that both saw null create only one
            // helper.
            if (instance == null) {
                instance = new DatabaseOpenHelper(context, "qb_2021_ad_r.db");
            }
        }
        return instance;
    }

    public interface  RecordStore {
        int lookupId(String sql);

        String[] getNames(int id);

        int countOf(String sql);
    }
}
