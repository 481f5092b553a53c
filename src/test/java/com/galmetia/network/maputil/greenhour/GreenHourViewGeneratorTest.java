package com.galmetia.network.maputil.greenhour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The green-hour chart of a GoStation: 24 hourly averages as a filled line, with the current hour
 * marked by a bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GreenHourViewGeneratorTest {

    private static List<Float> hours(float value) {
        return new ArrayList<>(Collections.nCopies(24, value));
    }

    private static boolean isBlue(int pixel) {
        return Color.blue(pixel) > 150 && Color.red(pixel) < 120 && Color.green(pixel) < 200;
    }

    private static boolean isGreenish(int pixel) {
        return Color.green(pixel) >= Color.red(pixel) + 15 && Color.green(pixel) >= Color.blue(pixel) + 15;
    }

    @Test
    public void drawsTheIndicatorBarInTheCurrentHourAndTheAverageLine() {
        GreenHourViewGenerator generator = new GreenHourViewGenerator(RuntimeEnvironment.getApplication(), 100);
        List<Float> avg = hours(40f);
        Bitmap image = generator.createImage(
                new GreenHourViewGenerator.Companion.ChartData(avg, 30, 18, 100),
                new GreenHourViewGenerator.Companion.ChartSize(480, 240));

        assertEquals(Integer.valueOf(18), generator.findCurrentIndicatorBarPos());
        // the hour 18 bar sits at x = 18.5 of 24, the whole chart high; hour 6 has no bar
        int x18 = (int) (480 * 18.5f / 24);
        int x6 = (int) (480 * 6.5f / 24);
        assertTrue(isBlue(image.getPixel(x18, 20)));
        assertTrue(!isBlue(image.getPixel(x6, 20)));
        // under the 40 % line the area is filled green, above it stays white
        assertTrue(isGreenish(image.getPixel(x6 + 5, 150)));
        assertEquals(Color.WHITE, image.getPixel(x6, 40));
    }

    @Test
    public void refusesDataThatIsNotOneValueAnHourAndAnHourOutsideTheDay() {
        GreenHourViewGenerator generator = new GreenHourViewGenerator(RuntimeEnvironment.getApplication(), 100);
        assertThrows(IllegalArgumentException.class, () -> generator.updateLineDataEntries(hours(1f).subList(0, 23)));
        assertThrows(IllegalArgumentException.class, () -> generator.indicatorBarPos(24));
        generator.indicatorBarPos(5);
        generator.indicatorBarPos(7);
        // only one hour is marked at a time
        assertEquals(Integer.valueOf(7), generator.findCurrentIndicatorBarPos());
    }
}
