/*
 * Checks the GoStation pin path in two steps: MapPinDataFactory picks a pin-data subtype from a
 * distance, a battery count and three flags, and MarkerIconFactory draws that data as a bitmap.
 * The icon test compares two markers by counting pixels of an exact colour. The data test walks
 * the factory's branches one case at a time, including the edge of the range and null inputs.
 */
package com.galmetia.network.maputil.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * GoStation pins: the map page turns a station into pin data, and the formatter draws its marker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPinIconTest {

    /**
     * Counts the pixels whose colour matches rgb exactly. The 0xFFFFFF mask drops the alpha byte,
     * so an opaque pixel compares equal to the 24-bit rgb. Blended edge pixels don't match, so
     * only solid fill is counted.
     */
    private static int countColor(Bitmap bitmap, int rgb) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if ((bitmap.getPixel(x, y) & 0xFFFFFF) == rgb) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void aDiscountedStationGetsTheGreenMarkerAndANormalOneTheGreyMarker() {
        Context context = RuntimeEnvironment.getApplication();
        MarkerIconFactory factory = new MarkerIconFactory(context);

        // The two pins differ only in the fourth argument. Both use 800 m, which is within the
        // inclusive 5000 m range, and 12 batteries, which is above zero, so the marker colour is
        // the only thing the test changes.
        MapPinData normal = MapPinDataFactory.INSTANCE.createMapPinData(800f, 12, true, false, false);
        MapPinData discounted = MapPinDataFactory.INSTANCE.createMapPinData(800f, 12, true, true, false);
        Bitmap normalIcon = factory.makeIcon(normal);
        Bitmap discountedIcon = factory.makeIcon(discounted);

        // small_batterycount_normal is 0x607D8B, small_batterycount_green 0x43A047
        assertTrue(countColor(normalIcon, 0x607D8B) > 100);
        // The zero counts show that each marker carries one of the two colours, not both.
        assertEquals(0, countColor(normalIcon, 0x43A047));
        assertTrue(countColor(discountedIcon, 0x43A047) > 100);
        assertEquals(0, countColor(discountedIcon, 0x607D8B));
    }

    @Test
    public void pinDataFollowsAvailabilityRangeAndBatteryCount() {
        MapPinDataFactory f = MapPinDataFactory.INSTANCE;
        // With the third argument false the pin is unavailable, and setting the fifth argument
        // picks the Mega variant. The charging and recommended rows below show the same split.
        assertTrue(f.createMapPinData(100f, 10, false, false, false) instanceof UnavailableMapPinData);
        assertTrue(f.createMapPinData(100f, 10, false, false, true) instanceof MegaUnavailableMapPinData);
        // the range rule is inclusive: 5000 m is still in range, 5001 m is not
        assertTrue(f.createMapPinData(5000f, 10, true, false, false) instanceof NormalMapPinData);
        assertTrue(f.createMapPinData(5001f, 10, true, false, false) instanceof OutsideMapPinData);
        // a missing count is still loading; no batteries left means the station is charging
        assertTrue(f.createMapPinData(100f, null, true, false, false) instanceof LoadingMapPinData);
        assertTrue(f.createMapPinData(100f, 0, true, false, false) instanceof ChargingMapPinData);
        assertTrue(f.createMapPinData(100f, 0, true, true, true) instanceof MegaChargingMapPinData);
        // Three batteries in range, with the fourth and fifth flags set, give the recommended Mega
        // type. The normal-station rows above keep both flags false.
        assertTrue(f.createMapPinData(100f, 3, true, true, true) instanceof MegaRecommendedMapPinData);
        // A null distance counts as outside the range even when batteries are available.
        assertTrue(f.createMapPinData(null, 3, true, false, false) instanceof OutsideMapPinData);
    }
}
