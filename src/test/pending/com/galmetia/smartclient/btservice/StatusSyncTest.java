package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertEquals;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.model.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.maintenance.BatteryInfo;
import app.maintenance.Resource;
import app.scooter.cache.ScooterDataStore;

/**
 * Scooter status sync: once the started app sees its scooter connected, the Bluetooth status
 * store reads the scooter's status (battery and riding range, info type 9) and its odometer
 * (info type 2, kept as the maintenance mileage in km).
 */
@RunWith(RobolectricTestRunner.class)
public class StatusSyncTest extends UnlockedScooterTest {

    @Test
    public void connectedScooterStatusReachesTheStatusStore() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ScooterDataStore store = App.getDIComponent().getBTScooterInfoRepository();
        // The scooter drops the link and comes back unlocked: the app syncs its status anew.
        link.disconnect();
        await(() -> !binder.isScooterLockedConnect() && !binder.isScooterUnlockedConnect());
        link.connect();
        link.send(scooter.pairedNotice());
        link.send(scooter.engineReport());
        await(() -> store.getBatteryStatus().getValue() != null && AppConfig.getInstance().getMaintenanceMileage() > 0);

        Resource<BatteryInfo> status = store.getBatteryStatus().getValue();
        assertEquals(80, status.getValue().getCapacity());
        assertEquals(54.5, status.getValue().getEstimatedRidingMileage(), 0.01);
        assertEquals(12345, AppConfig.getInstance().getMaintenanceMileage(), 0.01);
    }
}
