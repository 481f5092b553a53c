package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.scooter.ScooterStandIn;

/**
 * A classic scooter: the BLE link only shows it is there and carries the unlock; once unlocked the
 * scooter opens the RFCOMM link, and the unlocked traffic (engine state, lock) goes over it.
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
}
