package com.galmetia.smartclient.setup;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.control.EdgeViewPager;
import com.galmetia.smartclient.control.KnobSelector;
import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.enums.TurnAssistLightMode;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.setup.tuner.DashboardModeAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.UUID;

/**
 * The light tuners of the customize screen, reached as KnobTunerTest reaches its knobs: dashboard
 * colour (settings 7 and 6), turn-assist light (9), breathing light (8) and turn signal auto off
 * (135, ChargeTuner). The dashboard colour and breathing light modes are the scooter's features
 * (categories 7 and 8) that the server lists with its themes; the app keeps them from its sync.
 */
@RunWith(RobolectricTestRunner.class)
public class LightTunerTest extends UnlockedScooterTest {

    /**
     * Also breathing light (2), dashboard colour (3), turn-assist light (9), auto lock (12) and turn
     * signal auto off (29): all four scenes shown, so a bubble's scene index is its pager position.
     */
    @Override
    protected int[] appFeatures() {
        return new int[]{2, 3, 9, 12, 17, 23, 28, 29, 101};
    }

    @Before
    public void signIn() {
        signInWithBx(WebServiceTestSupport.BX_SCOOTER);
    }

    /**
     * The seed lists these features of the scooter (category and mode in the id's low words); a
     * first visit of the bubble's tuner syncs them, as the app's earlier syncs would have.
     */
    private static void syncFeatures(int bubbleId, Class<? extends View> control, UUID... features) {
        KnobTunerTest.openTuner(bubbleId, control);
        await(() -> AppConfig.getInstance().getSoftwareCustomizeFeatures() != null
                && Arrays.asList(AppConfig.getInstance().getSoftwareCustomizeFeatures()).containsAll(Arrays.asList(features)));
    }

    /**
     * On a phone screen the personalize card shows, and a tap on it writes its mode (22 on a Bx)
     * and opens the colour page; each card's words read on it. The hue
     * picked there goes out with the other colour values, each in two bytes, low first (the first
     * four are the B series' level, 100).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void dashboardColourCardWritesTheModeAndThePickedHue() {
        syncFeatures(R.id.dashboard_color, EdgeViewPager.class,
                UUID.fromString("fe000000-0000-4000-8000-000000070016"),
                UUID.fromString("fe000000-0000-4000-8000-000000070017"));
        TunerManagerLayer.TunerEntry tuner = KnobTunerTest.activeTuner(KnobTunerTest.openTuner(R.id.dashboard_color, EdgeViewPager.class));
        DashboardModeAdapter adapter = ReflectionHelpers.getField(tuner.page, "pagerAdapter");
        await(() -> adapter.getCount() == 2);
        int personalize = adapter.getItem(0).value == DashBroadColor.PERSONALIZE ? 0 : 1;
        // The screen's first frame, which a device draws and Robolectric's looper does not, makes
        // the mask's colour strip that the picked hues are painted on.
        View mask = tuner.view.getRootView().findViewById(R.id.dashboard_mask);
        mask.draw(new Canvas(Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888)));
        // The rider taps the card where it shows on the screen.
        ViewGroup pager = tuner.view.findViewById(R.id.view_pager);
        Rect shown = new Rect();
        boolean shows = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) pager.getChildAt(i);
            TextView title = (TextView) card.getChildAt(card.getChildCount() - 1);
            if (title.getText().equals(adapter.getItem(personalize).title)) {
                shows = card.getGlobalVisibleRect(shown);
            }
        }
        assertTrue("no Personalize card shows", shows);
        long now = SystemClock.uptimeMillis();
        View root = tuner.view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.centerX(), shown.centerY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, shown.centerX(), shown.centerY(), 0));
        await(() -> Arrays.equals(new byte[]{22}, scooter.getSetting(7)));
        // Each card's words read on it, selected (Personalize) or not.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) pager.getChildAt(i);
            TextView title = (TextView) card.getChildAt(card.getChildCount() - 1);
            assertTrue(ColorUtils.calculateContrast(title.getCurrentTextColor(),
                    ((ColorDrawable) card.getBackground()).getColor()) >= 4.5);
        }

        HueColorPicker left = tuner.view.findViewById(R.id.left);
        HueColorPicker.OnColorChangedListener hues = ReflectionHelpers.getField(left, "listener");
        hues.onHueChanged(200f);
        await(() -> Arrays.equals(new byte[]{100, 0, 100, 0, 100, 0, 100, 0, (byte) 200, 0, (byte) 200, 0},
                scooter.getSetting(6)));
    }

    /** The firmware's modes are paged off, night, turn, speed; the turn card writes mode 1. */
    @Test
    public void turnAssistLightCardWritesItsMode() {
        TunerManagerLayer.TunerEntry tuner = KnobTunerTest.activeTuner(KnobTunerTest.openTuner(R.id.assist_light, EdgeViewPager.class));
        DashboardModeAdapter adapter = ReflectionHelpers.getField(tuner.page, "modeAdapter");
        await(() -> adapter.getCount() == 4);
        adapter.selectItem(2);
        await(() -> adapter.getItem(2).value == TurnAssistLightMode.TurnMode
                && Arrays.equals(new byte[]{1}, scooter.getSetting(9)));
    }

    /**
     * With two breathing modes listed, off (0) and auto (3), the knob has two positions; the
     * second writes mode 3.
     */
    @Test
    public void breathingLightKnobWritesTheModeOfItsPosition() {
        syncFeatures(R.id.breathing_light, KnobSelector.class,
                UUID.fromString("fe000000-0000-4000-8000-000000080000"),
                UUID.fromString("fe000000-0000-4000-8000-000000080003"));
        KnobTunerTest.turnKnob(R.id.breathing_light, 1);
        await(() -> Arrays.equals(new byte[]{3}, scooter.getSetting(8)));
    }

    /**
     * The turn signal auto off bubble shows for firmware that supports it with the scooter's flag
     * 29; its knob's second position is on, which the scooter takes as 2.
     */
    @Test
    public void turnSignalAutoOffKnobWritesOn() {
        KnobTunerTest.turnKnob(R.id.auto_off_signal, 1);
        await(() -> Arrays.equals(new byte[]{2}, scooter.getSetting(135)));
    }
}
