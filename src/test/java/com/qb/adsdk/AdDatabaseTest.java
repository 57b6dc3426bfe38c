/*
 * Robolectric tests of the ad SDK's SQLite storage. One checks that AdDatabaseProvider.getDatabase
 * hands back a single shared RecordStore whose lookups read table t_r. The other checks that
 * AdDatabaseHelper upgrades a version-6 file to version 7 with both the click and request tables
 * taking rows.
 */
package com.qb.adsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdDatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recordStoreAnswersFromItsDatabase() {
        AdDatabaseProvider.RecordStore store = AdDatabaseProvider.getDatabase(app);
        // A second call for the same application must return the very same store.
        assertSame(store, AdDatabaseProvider.getDatabase(app));
        ((SQLiteOpenHelper) store).getWritableDatabase()
                .execSQL("insert into t_r(i,n) values (7,'a'),(8,'c'),(7,'b')");

        // lookupId returns the first column of the matching row, and -1 when no row matches.
        assertEquals(8, store.lookupId("select i from t_r where n = 'c'"));
        assertEquals(-1, store.lookupId("select i from t_r where n = 'z'"));
        // Names for id 7 come back in insertion order; an id with no rows gives an empty array
        // rather than null.
        assertArrayEquals(new String[]{"a", "b"}, store.getNames(7));
        assertEquals(0, store.getNames(9).length);
        // countOf counts the rows of the query result: the two rows with i = 7.
        assertEquals(2, store.countOf("select * from t_r where i = 7"));
    }

    @Test
    public void helperCreatesAndUpgradesBothTables() {
        // An install at version 6 with an old click table and a row in it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("q_b.db"), null);
        // The old click table has only column x, so the inserts after the upgrade only work if
        // t_a_c was rebuilt with the new columns.
        old.execSQL("create table t_a_c(_id integer primary key, x text)");
        old.execSQL("insert into t_a_c(x) values ('old')");
        old.setVersion(6);
        old.close();

        SQLiteDatabase db = new AdDatabaseHelper(app).getWritableDatabase();
        assertEquals(7, db.getVersion());
        db.execSQL("insert into t_a_c(t,ty,u,v,vu,c) values (1,'native','u1','gdt','v1','c')");
        db.execSQL("insert into t_a_q(t,ty,i,u,v,vu,rc) values (1,'native','r1','u1','gdt','v1','0')");
        // One row, not two: the 'old' row did not survive, so the upgrade recreated t_a_c instead
        // of altering it.
        assertEquals(1, count(db, "t_a_c"));
        assertEquals(1, count(db, "t_a_q"));
        db.close();
    }

    private static long count(SQLiteDatabase db, String table) {
        return android.database.DatabaseUtils.queryNumEntries(db, table);
    }
}
