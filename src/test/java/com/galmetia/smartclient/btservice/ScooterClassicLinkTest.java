package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.galmetia.smartclient.model.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.scooter.ScooterStandIn;

/**
 * A classic scooter: the BLE link only shows it is there and carries the unlock; once unlocked the
 * scooter opens the RFCOMM link, and the unlocked traffic (engine state, lock) goes over it; an
 * engine start reported there refreshes the parking card's place.
 */
@RunWith(RobolectricTestRunner.class)
public class ScooterClassicLinkTest extends UnlockedScooterTest {
    public ScooterClassicLinkTest() {
        super(true, false);
    }

    @Test
    public void unlockedTrafficMovesToTheClassicLink() {
        assertTrue(binder.doUnlock());
        await(() -> scooter.getEngine() == ScooterStandIn.ENGINE_OFF);

        link.connectClassic();
        await(() -> binder.isScooterUnlockedConnect() && controller.get().getConnectState() == 3);

        assertTrue(binder.doLock(false));
        await(() -> scooter.getEngine() == ScooterStandIn.LOCKED);
        assertEquals(ScooterStandIn.LOCKED, scooter.getEngine());
    }

    @Test
    public void engineStartedOnTheClassicLinkClearsTheParkingLocation() {
        assertTrue(binder.doUnlock());
        await(() -> scooter.getEngine() == ScooterStandIn.ENGINE_OFF);
        AppConfig.getInstance().setLastRidingLocation(new Location("parked"));
        scooter.startEngine();

        // The app asks the engine state on the new link; the engine runs.
        link.connectClassic();
        await(() -> controller.get().getConnectState() == 3);
        // The parking card's place is cleared, then replaced by the phone's last known location.
        await(() -> {
            Location now = AppConfig.getInstance().getLastRidingLocation();
            return now == null || !"parked".equals(now.getProvider());
        });
    }
}
