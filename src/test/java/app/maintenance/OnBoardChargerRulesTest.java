package app.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galmetia.uilibgtc.R;
import com.galmetia.uilibgtc.m.ObcErrorMapper;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import scooter.convert.IntArrayConverter;

/**
 * The on-board charger's error and warning reports as the scooter sends them ([type, code]) and
 * the message each one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class OnBoardChargerRulesTest {

    @Test
    public void reportsAreErrorsWarningsOrNormalByType() {
        assertTrue(IntArrayConverter.INSTANCE.wrap(new int[]{0xD0, 1}) instanceof ObcAbnormal.ObcError);
        assertTrue(IntArrayConverter.INSTANCE.wrap(new int[]{0xD1, 8}) instanceof ObcAbnormal.ObcWarning);
        assertTrue(IntArrayConverter.INSTANCE.wrap(new int[]{0x33, 0xA2}) instanceof ObcAbnormal.ObcWarning);
        assertTrue(IntArrayConverter.INSTANCE.wrap(new int[]{0xD3, 0}) instanceof ObcAbnormal.ObcNormal);
        // types are compared as bytes, so a sign-extended 0xD0 is still an error
        assertTrue(IntArrayConverter.INSTANCE.wrap(new int[]{(byte) 0xD0, 1}) instanceof ObcAbnormal.ObcError);
        assertNull(IntArrayConverter.INSTANCE.wrap(new int[]{0xD0}));
        assertNull(IntArrayConverter.INSTANCE.wrap(null));
    }

    @Test
    public void aReportSurvivesItsJsonForm() {
        ObcAbnormal error = ObcAbnormal.Companion.create(0xD8, 3, new DateTime(1_600_000_000_000L));
        assertEquals(error, ObcAbnormal.Companion.fromJson(ObcAbnormal.toJson(error)));
        assertNull(ObcAbnormal.Companion.fromJson("{\"err_type\":216}"));
    }

    @Test
    public void eachTypeAndCodeShowsItsMessage() {
        DateTime now = DateTime.now();
        assertEquals(R.string.obcErrorD0, ObcErrorMapper.resIdFor(ObcAbnormal.Companion.create(0xD0, 0, now)));
        // D1 with code 8 or 9 asks to plug in again, like DE
        assertEquals(R.string.obcErrorDE, ObcErrorMapper.resIdFor(ObcAbnormal.Companion.create(0xD1, 9, now)));
        assertEquals(R.string.obcErrorD1, ObcErrorMapper.resIdFor(ObcAbnormal.Companion.create(0xD1, 7, now)));
        assertEquals(R.string.obcError33A3, ObcErrorMapper.resIdFor(ObcAbnormal.Companion.create(0x33, 0xA3, now)));
        assertEquals(R.string.obcError33, ObcErrorMapper.resIdFor(ObcAbnormal.Companion.create(0x33, 0x01, now)));
        // an unknown type has no message of its own
        assertEquals(0, ObcErrorMapper.resIdFor(ObcAbnormal.Companion.create(0xD3, 0, now)));
    }
}
