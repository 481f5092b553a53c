/*
 * Checks that PathDbHelper's database accepts a row in its path table and hands back a stored
 * latitude and first battery capacity unchanged.
 */
package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathDbHelperTest {
    @Test
    public void storesAGpsPathRecord() {
        SQLiteDatabase db = new PathDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("Latitude", 25.03);
        v.put("Longitude", 121.56);
        v.put("BatCap1", 87);
        db.insert("path", null, v);
        // Try-with-resources closes the cursor even when an assertion fails; moveToFirst is needed
        // before any column read.
        try (Cursor c = db.rawQuery("SELECT Latitude, BatCap1 FROM path", null)) {
            c.moveToFirst();
            // The delta of 1e-9 allows for the double round trip through SQLite's REAL column.
            assertEquals(25.03, c.getDouble(0), 1e-9);
            assertEquals(87, c.getInt(1));
        }
    }
}
