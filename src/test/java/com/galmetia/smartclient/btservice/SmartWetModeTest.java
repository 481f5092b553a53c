package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertTrue;

import com.galmetia.smartclient.model.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Smart wet mode: with the rider's option "automatic", unlocking the scooter from the phone makes
 * the app read the scooter's wet-mode status (info type 20), ask the weather service about the
 * phone's place (raining in the seed) and turn the scooter's wet start on (setting 0x85 = 1).
 */
@RunWith(RobolectricTestRunner.class)
public class SmartWetModeTest extends UnlockedScooterTest {

    public SmartWetModeTest() {
        super(false, false);
    }

    /** Also smart wet mode (27). */
    @Override
    protected int[] appFeatures() {
        return new int[]{17, 23, 27, 28, 101};
    }

    @Test
    public void unlockInTheRainTurnsTheWetStartOn() {
        signInWithBx(null);
        AppConfig.getInstance().setSmartWetModeEnable(true);
        AppConfig.getInstance().setSmartWetModeOption(1);

        assertTrue(binder.doUnlock());
        await(() -> Arrays.equals(new byte[]{1}, scooter.getSetting(0x85)));
    }
}
