package app.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * When the next service is due: by days since the last one or by distance ridden since, whichever
 * comes first.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceInfoTest {

    private static final MaintainIntervalFactory KM = new MaintainIntervalFactory.MileageFactory(1000, 3000, 100);
    private static final MaintainIntervalFactory DAYS = new MaintainIntervalFactory.DayFactory(60, 180, 5);

    private static MaintenanceInfo due(long total, long lastDistance, int daysAgo, boolean first) {
        DateTime last = DateTime.now(DateTimeZone.UTC).minusDays(daysAgo);
        return MaintenanceInfo.create(new MaintenanceInfo.CreateData(total, lastDistance, last, first, KM, DAYS));
    }

    @Test
    public void theNearerOfDaysAndDistanceIsShown() {
        // 10 days or 2000 km left: the days are nearer to their threshold
        MaintenanceInfo byDays = due(10000, 9000, 170, false);
        assertEquals(new MaintenanceInfo.DayMaintenance(10, -100f), byDays);
        // 150 days or 150 km left: now the distance is nearer
        MaintenanceInfo byKm = due(11850, 9000, 30, false);
        assertEquals(new MaintenanceInfo.MileageMaintenance(150, -50f), byKm);
    }

    @Test
    public void aServiceIsDueAtTheThresholdOfEitherMeasure() {
        assertSame(MaintenanceInfo.NoMaintenance.INSTANCE, due(10000, 9000, 175, false));
        assertSame(MaintenanceInfo.NoMaintenance.INSTANCE, due(11900, 9000, 10, false));
        // the first service comes sooner: 60 days and 1000 km
        assertSame(MaintenanceInfo.NoMaintenance.INSTANCE, due(950, 0, 10, true));
        assertTrue(due(950, 0, 10, false) instanceof MaintenanceInfo.MileageMaintenance);
    }

    @Test
    public void withoutAMileageReadingTheDaysDecide() {
        assertEquals(new MaintenanceInfo.DayMaintenance(80, -1500f), due(-1, 9000, 100, false));
        // a last service in the future counts as due
        assertSame(MaintenanceInfo.NoMaintenance.INSTANCE, due(-1, 9000, -5, false));
    }
}
