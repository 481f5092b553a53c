/*
 * Builds ScooterFaults from records of code, value and time strings and checks three things:
 * duplicates and byte conversion in the upload list, a missing reply, and a round trip through the
 * raw cache string. READ is a fixed UTC instant passed as the read time, so lastUpdate can be
 * compared exactly.
 */
package com.galmetia.smartclient.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The fault list the service reads from the scooter (command 161) before it caches and uploads
 * it: codes are bytes, a repeated code is kept once, and the cache keeps the read time.
 */
@RunWith(RobolectricTestRunner.class)
public class ScooterFaultsTest {
    private static final DateTime READ = new DateTime(2024, 3, 2, 10, 0, DateTimeZone.UTC);

    @Test
    public void uploadListKeepsEachCodeOnceAsBytes() {
        ArrayList<String[]> records = new ArrayList<>();
        records.add(new String[]{"21", "3", READ.minusMinutes(5).toString()});
        records.add(new String[]{"21", "3", READ.minusMinutes(1).toString()});
        // Code 300 and value -1 do not fit an unsigned byte. The assertions below expect their low
        // eight bits: 300 - 256 = 44, and -1 & 0xFF = 255.
        records.add(new String[]{"300", "-1", READ.toString()});

        ScooterFaults faults = ScooterFaults.fromRecordsChecked(records, READ, false);
        // The two code 21 records collapse to one, so the second item comes from the 300 record.
        assertEquals(2, faults.getItems().size());
        assertEquals(44, faults.getItems().get(1).key);
        assertEquals(255, faults.getItems().get(1).value);
        assertEquals(READ, faults.getLastUpdate());
    }

    @Test
    public void noReplyGivesNoFaults() {
        assertNull(ScooterFaults.fromRecords(null, READ));
    }

    @Test
    public void cachedListKeepsTheReadTime() {
        ArrayList<String[]> records = new ArrayList<>();
        records.add(new String[]{"21", "3", READ.toString()});
        String raw = ScooterFaults.fromRecordsChecked(records, READ, false).getRawData();
        // Comparing millis checks only the instant. DateTime.equals also compares the zone, which
        // the parsed value may not keep.
        assertEquals(READ.getMillis(), ScooterFaults.fromRawData(raw, -1).getLastUpdate().getMillis());
    }
}
