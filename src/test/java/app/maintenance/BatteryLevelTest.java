/*
 * Checks the band edges of LevelMapper on both sides, plus values outside 0 to 100 and null. It
 * then checks that three battery states report a band through getLevel.
 */
package app.maintenance;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The battery's charge in bands, as the dashboard, the widget and the status chips show it.
 */
public class BatteryLevelTest {

    @Test
    public void chargeFallsIntoGaplessBands() {
        // The edges are tested in pairs (8/9, 20/21, 77/78), so moving any of these boundaries by
        // one fails here.
        assertEquals(RangeLevel.ZERO, LevelMapper.Companion.toRangeLevel(0));
        assertEquals(RangeLevel.ZERO, LevelMapper.Companion.toRangeLevel(8));
        assertEquals(RangeLevel.LOW, LevelMapper.Companion.toRangeLevel(9));
        assertEquals(RangeLevel.LOW, LevelMapper.Companion.toRangeLevel(20));
        assertEquals(RangeLevel.MEDIUM_LOW, LevelMapper.Companion.toRangeLevel(21));
        assertEquals(RangeLevel.MEDIUM, LevelMapper.Companion.toRangeLevel(37));
        assertEquals(RangeLevel.MEDIUM_HIGH, LevelMapper.Companion.toRangeLevel(77));
        assertEquals(RangeLevel.HIGH, LevelMapper.Companion.toRangeLevel(78));
        assertEquals(RangeLevel.HIGH, LevelMapper.Companion.toRangeLevel(100));
        // Values above 100, below 0 and null all give UNKNOWN and are not clamped to the nearest
        // band.
        assertEquals(RangeLevel.UNKNOWN, LevelMapper.Companion.toRangeLevel(101));
        assertEquals(RangeLevel.UNKNOWN, LevelMapper.Companion.toRangeLevel(-1));
        assertEquals(RangeLevel.UNKNOWN, LevelMapper.Companion.toRangeLevel(null));
    }

    @Test
    public void aBatteryReportsTheBandOfItsCapacity() {
        // A state with no battery data is UNKNOWN. A charge of 50 is expected to be MEDIUM and 15
        // to be LOW, which agrees with the bands checked above.
        assertEquals(RangeLevel.UNKNOWN, new BatteryInfo.NoBatteryData(true).getLevel());
        assertEquals(RangeLevel.MEDIUM, new BatteryCharge.Charging(50, 20.0).getLevel());
        assertEquals(RangeLevel.LOW, new BatteryInfo.BatteryMileage(15, 4.5).getLevel());
    }
}
