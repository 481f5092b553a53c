package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.model.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.maintenance.BatteryInfo;
import app.maintenance.Resource;
import app.maintenance.ZeroTpmsReport;
import app.scooter.cache.ScooterDataStore;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Scooter status sync: on a location fix the started app refreshes its Bluetooth status store,
 * which reads the battery capacities (info type 0), the scooter's status (battery and riding
 * range, info type 9) and its odometer (info type 2, kept as the maintenance mileage in km).
 */
@RunWith(RobolectricTestRunner.class)
public class StatusSyncTest extends UnlockedScooterTest {

    @Test
    public void connectedScooterStatusReachesTheStatusStore() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ScooterDataStore store = App.getDIComponent().getBTScooterInfoRepository();
        // The start's own refresh runs inside Robolectric's setup(): the main thread, which also
        // runs the service's command handler, stays busy with the rest of the start for longer
        // than the 800 ms reply timeout. Once that sync has ended, the phone's next location fix
        // refreshes the store with the main looper driven.
        awaitStatusSyncEnd();
        Location fix = new Location("fused");
        fix.setLatitude(25.04);
        fix.setLongitude(121.36);
        fix.setTime(System.currentTimeMillis());
        AppConfig.getInstance().setLastKnownLocation(fix);
        // The start's refresh goes on past a timed-out source, so its later sources may set the
        // mileage while the battery status still holds the reset's placeholder.
        await(() -> store.getBatteryStatus().getValue() != null
                && !(store.getBatteryStatus().getValue().getValue() instanceof BatteryInfo.NoBatteryData)
                && AppConfig.getInstance().getMaintenanceMileage() > 0);

        Resource<BatteryInfo> status = store.getBatteryStatus().getValue();
        // The lower of the scooter's two batteries (80 and 76).
        assertEquals(76, status.getValue().getCapacity());
        // The riding range in whole km (54.5 km reported in tenths).
        assertEquals(54, status.getValue().getEstimatedRidingMileage(), 0.01);
        assertEquals(12345, AppConfig.getInstance().getMaintenanceMileage(), 0.01);
    }

    @Test
    public void lockedScooterStillSyncsTheLaterSources() {
        // Locked (no on-board charger), the capacity read fails at once; the later sources are still read, without a crash.
        List<Throwable> lost = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(lost::add);
        try {
            assertTrue(binder.doLock(false));
            await(() -> binder.isScooterLockedConnect());
            Robolectric.buildActivity(MainActivity.class).setup();
            ScooterDataStore store = App.getDIComponent().getBTScooterInfoRepository();
            // The TPMS report (no TPMS fitted: a zero report) comes from the fourth source.
            await(() -> !lost.isEmpty() || store.getTpmsStatus().getValue() != null && store.getTpmsStatus().getValue().getValue() instanceof ZeroTpmsReport);
            assertEquals("errors that reached RxJavaPlugins", new ArrayList<Throwable>(), lost);
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
