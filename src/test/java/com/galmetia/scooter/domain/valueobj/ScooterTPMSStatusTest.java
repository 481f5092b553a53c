/*
 * Decodes tyre-pressure frames through ScooterTPMSStatus.create and TPMSStatus.create and checks
 * the values each wheel yields. An eight-byte frame holds two four-byte wheels, and a ten-byte
 * frame adds one battery byte per sensor. A three-byte frame becomes the shared TPMSNoData
 * instance.
 */
package com.galmetia.scooter.domain.valueobj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.galmetia.shared.exception.GalmetiaException;

import org.junit.Test;

/**
 * The tyre pressure report the scooter sends: status, pressure (tenths of psi, low byte first) and
 * temperature for each wheel, with the sensors' battery when the frame carries it.
 */
public class ScooterTPMSStatusTest {

    @Test
    public void readsBothWheelsFromAnEightByteFrame() throws Exception {
        // Front wheel: status 0x00; pressure 0x2C, 0x01 read low byte first is 0x012C = 300
        // tenths, shown as "30.0"; temperature 0x1E = 30. Rear wheel: status 0x01 and pressure
        // 0x01F4 = 500 tenths, shown as "50.0". The rear's non-zero status makes the whole report
        // abnormal while the front stays normal.
        byte[] frame = {0x00, 0x2C, 0x01, 0x1E, 0x01, (byte) 0xF4, 0x01, 0x20};
        ScooterTPMSStatus status = ScooterTPMSStatus.create(frame);

        assertEquals("30.0", status.getFrontTpmsStatus().getShowingString());
        assertEquals(30, status.getFrontTpmsStatus().getTemperature());
        assertEquals("50.0", status.getRearTpmsStatus().getShowingString());
        assertTrue(status.isAbnormal());
        assertFalse(status.getFrontTpmsStatus().isAbnormal());
        assertSame(TPMSStatus.BatteryCapability.NotSupported.INSTANCE, status.getFrontTpmsStatus().getBatteryCapability());
    }

    @Test
    public void aTenByteFrameAddsEachSensorsBattery() throws Exception {
        // Bytes 8 and 9, 80 and 20, become the front and rear sensors' battery values, in that
        // order.
        byte[] frame = {0x00, 0x2C, 0x01, 0x1E, 0x00, 0x2C, 0x01, 0x1E, 80, 20};
        ScooterTPMSStatus status = ScooterTPMSStatus.create(frame);
        assertEquals(new TPMSStatus.BatteryCapability.Supported(80), status.getFrontTpmsStatus().getBatteryCapability());
        assertEquals(new TPMSStatus.BatteryCapability.Supported(20), status.getRearTpmsStatus().getBatteryCapability());
    }

    @Test
    public void aShortFrameIsNoDataAndAShortWheelIsInvalid() throws Exception {
        assertSame(TPMSNoData.INSTANCE, ScooterTPMSStatus.create(new byte[]{0, 1, 2}));
        assertTrue(TPMSNoData.INSTANCE.isNoData());
        // The report-level create returns TPMSNoData for three bytes, but the single-wheel create
        // rejects the same three bytes with InvalidData.
        assertThrows(GalmetiaException.InvalidData.class, () -> TPMSStatus.create(new byte[]{0, 1, 2}));
        // a wheel's bytes round-trip through toByte
        byte[] wheel = {0x02, 0x2C, 0x01, 0x1E};
        assertEquals(java.util.Arrays.toString(wheel), java.util.Arrays.toString(TPMSStatus.create(wheel).toByte()));
    }
}
