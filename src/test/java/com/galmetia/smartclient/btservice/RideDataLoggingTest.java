package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Looper;

import com.galmetia.smartclient.model.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.scooter.ScooterStandIn;

/**
 * GPS and battery logging: once the scooter is linked the service's collecting thread asks the
 * scooter for its batteries every round (after a first round that only waits for a position) and
 * logs them with the last known position into the ride log; the scooter's engine-off notice
 * (0xA9 code 0) wakes it for the next round.
 */
@RunWith(RobolectricTestRunner.class)
public class RideDataLoggingTest extends UnlockedScooterTest {

    private static int rows(StringBuilder firstRow) {
        SQLiteDatabase db = new PathDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT Latitude, BatType, BatCap1, BatCap2 FROM path", null)) {
            if (c.moveToFirst()) {
                firstRow.setLength(0);
                firstRow.append(c.getDouble(0)).append(',').append(c.getInt(1)).append(',')
                        .append(c.getInt(2)).append(',').append(c.getInt(3));
            }
            return c.getCount();
        }
    }

    @Test
    public void linkedScooterBatteriesAreLoggedWithThePosition() throws InterruptedException {
        Location here = new Location("fused");
        here.setLatitude(25.033);
        here.setLongitude(121.565);
        here.setTime(System.currentTimeMillis());
        AppConfig.getInstance().setLastKnownLocation(here);

        StringBuilder row = new StringBuilder();
        long deadline = System.currentTimeMillis() + 60000;
        while (rows(row) == 0) {
            assertTrue("no ride record", System.currentTimeMillis() < deadline);
            link.send(ScooterStandIn.frame(0xA9, 0, new byte[]{0}));
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        }
        // The stand-in's two batteries at 80 % and 76 %.
        assertEquals("25.033,2,80,76", row.toString());
    }
}
