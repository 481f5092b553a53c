/*
 * Appends three ride records through PathDataManager and reads the path table back through
 * PathDbHelper. It checks that position and the first two battery ids and capacities land in their
 * columns, and that the battery type separates one battery from two.
 */
package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galmetia.smartclient.webapi.model.ScooterTrackBatteryData;
import com.galmetia.smartclient.webapi.model.ScooterTrackData;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * The ride log the data thread writes while the scooter is connected: position and time with the
 * first two batteries, and the battery type that tells one battery from two.
 */
@RunWith(RobolectricTestRunner.class)
public class PathDataManagerTest {

    private static ScooterTrackBatteryData battery(UUID id, int capacity) {
        ScooterTrackBatteryData battery = new ScooterTrackBatteryData();
        battery.BatteryId = id;
        battery.Capacity = capacity;
        // Temperature is fixed and never read back.
        battery.Temperature = 31;
        return battery;
    }

    private static ScooterTrackData record(double latitude, ScooterTrackBatteryData... batteries) {
        ScooterTrackData data = new ScooterTrackData();
        data.Latitude = latitude;
        // Longitude is the same for every record, so latitude alone tells the rows apart and
        // orders them.
        data.Longitude = 121.56;
        data.SnapTime = DateTime.now();
        data.Battery = batteries;
        return data;
    }

    @Test
    public void rideRecordKeepsPositionAndBatteries() {
        PathDataManager manager = new PathDataManager(RuntimeEnvironment.getApplication());
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        manager.appendRecord(record(25.03, battery(first, 87), battery(second, 64)));
        manager.appendRecord(record(25.04, battery(first, 86)));
        // A record with no batteries at all.
        manager.appendRecord(record(25.05));

        // A separate helper on the same application reads what the manager wrote.
        SQLiteDatabase db = new PathDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT Latitude, BatType, BatID1, BatCap1, BatID2, BatCap2 FROM path ORDER BY Latitude", null)) {
            // Three appends but two rows: the test expects the battery-less record at 25.05 to
            // write none.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(25.03, c.getDouble(0), 1e-9);
            // BatType 2 marks the record that carried two batteries.
            assertEquals(2, c.getInt(1));
            assertEquals(first.toString(), c.getString(2));
            assertEquals(87, c.getInt(3));
            assertEquals(second.toString(), c.getString(4));
            assertEquals(64, c.getInt(5));
            c.moveToNext();
            // The next row is the one-battery record, type 1.
            assertEquals(1, c.getInt(1));
            // Column 4 is BatID2, left null when only one battery was given.
            assertTrue(c.isNull(4));
        }
    }
}
