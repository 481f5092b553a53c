/*
 * Checks that the scooter and firmware factories pick their tables from the default scooter stored
 * in AppConfig. Each test first stores a scooter with a chosen model name, and then a firmware
 * version built as raw bytes. The factories read that shared state when called, so each assertion
 * depends on the setter calls just before it.
 */
package com.galmetia.smartclient.data.scooters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.data.firmwares.BaseFirmware;
import com.galmetia.smartclient.data.firmwares.FirmwareFactory;
import com.galmetia.smartclient.data.firmwares.Mr3PFirmware;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.ScooterData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Series and firmware capability tables, as the app picks them for its default scooter. */
@RunWith(RobolectricTestRunner.class)
public class ScooterCapabilityTest {

    /**
     * Builds the scooter from JSON the way the web data arrives, with only an id, plate, model
     * name and feature field, and makes it the default that the factories read.
     */
    private static void defaultScooter(String model) {
        ScooterData scooter = ScooterData.fromJson("{\"Id\":\"a3b1c2d4-1111-4a5b-8c9d-0e1f2a3b4c5d\",\"Plate\":\"T-1\","
                + "\"Model\":{\"Name\":\"" + model + "\"},\"AppFeatures\":\"/////w==\"}");
        AppConfig.getInstance().setDefScooter(scooter);
    }

    /** One count byte, then four [type, major, minor, build] entries; type 0 is the main ECU. */
    private static FWVersionData ecu(int major, int minor, int build) {
        // Example: ecu(1, 12, 0) gives {4, 0, 1, 12, 0, ...}, a count of 4, the main ECU at
        // 1.12.0, and types 1 to 3 all at 0.0.0.
        return new FWVersionData(new byte[]{4, 0, (byte) major, (byte) minor, (byte) build,
                1, 0, 0, 0, 2, 0, 0, 0, 3, 0, 0, 0});
    }

    @Test
    public void seriesPicksItsScooterAndDefaultImages() {
        defaultScooter("Px");
        Scooter px = ScooterFactory.getScooter();
        // assertSame checks that the factory returns the series' single shared instance, not a new
        // object.
        assertSame(PxScooter.getInstance(), px);
        assertEquals(R.drawable.px_front45_default, (int) px.getDefaultScooterImagesResId().getFront45ImageResource());

        defaultScooter("By");
        assertSame(ByScooter.getInstance(), ScooterFactory.getScooter());
        defaultScooter("Bx");
        assertSame(BxScooter.getInstance(), ScooterFactory.getScooter());
        assertEquals(R.drawable.bx_side_default,
                (int) App.getDIComponent().getScooterDefaultImageResIdProvider().getData(
                        com.galmetia.smartclient.customize.CustomizeMgr.getInstance()).getSlideImageResource());
    }

    @Test
    public void firmwareVersionPicksTheFeatureSet() {
        defaultScooter("Px");
        // With no version stored, the factory falls back to the base feature set.
        AppConfig.getInstance().setScooterFwVersion(null);
        assertEquals(BaseFirmware.class, FirmwareFactory.getFirmware().getClass());

        AppConfig.getInstance().setScooterFwVersion(ecu(1, 12, 0));
        // Main ECU 1.12.0 selects the Mr3P feature set.
        assertEquals(Mr3PFirmware.class, FirmwareFactory.getFirmware().getClass());

        AppConfig.getInstance().setScooterFwVersion(ecu(1, 6, 0));
        // With main ECU 1.6.0, the Mr3P set is not chosen. The check only asserts "not Mr3P", so
        // it does not fix which class this version gets.
        assertFalse(FirmwareFactory.getFirmware() instanceof Mr3PFirmware);
    }
}
