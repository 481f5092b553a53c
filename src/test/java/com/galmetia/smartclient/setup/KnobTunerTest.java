package com.galmetia.smartclient.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.control.KnobSelector;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.util.NaviUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Customize tuners whose knob position is not the value the scooter takes (SetupPageTest has the
 * knob-to-setting path of the headlight delay): each knob is turned on its bubble's tuner and the
 * converted value is checked on the scooter stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KnobTunerTest extends UnlockedScooterTest {

    /**
     * Also sound pattern (1), power regen (4), low-speed (5) and over-speed warning (7), tyre size
     * (8), tyre pressure (11) and auto lock (12): all four scenes shown, so a bubble's scene index is its pager
     * position, the one the page opens for it.
     */
    @Override
    protected int[] appFeatures() {
        return new int[]{1, 4, 5, 7, 8, 11, 12, 17, 23, 28, 101};
    }

    @Before
    public void signIn() {
        signInWithBx(WebServiceTestSupport.BX_SCOOTER);
    }

    /** Opens the customize screen on the bubble's tuner and turns its knob to the position. */
    static void turnKnob(int bubbleId, int position) {
        knobListener(bubbleId).onPositionChanged(position);
    }

    /** Opens the customize screen on the bubble's tuner; gives the listener of its knob. */
    static KnobSelector.Listener knobListener(int bubbleId) {
        KnobSelector knob = AppStart.shownView(activeTuner(openTuner(bubbleId, KnobSelector.class)).view,
                KnobSelector.class);
        return ReflectionHelpers.getField(knob, "listener");
    }

    /**
     * Opens the customize screen (SetupPage through the navigation) on the bubble's tuner; gives
     * the page once that tuner is active and shows a control of the given class.
     */
    static SetupPage openTuner(int bubbleId, Class<? extends View> control) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SetupPage page = SetupPage.newInstance();
        page.setDefaultFocusId(bubbleId);
        NaviUtils.switchPage(activity, page, true);
        shadowOf(Looper.getMainLooper()).idle();
        TunerManagerLayer tuners = ReflectionHelpers.getField(page, "tunerLayer");
        await(() -> tuners.getActivateTuner() != null && tuners.getActivateTuner().page.getPageId() == bubbleId
                && AppStart.shownView(tuners.getActivateTuner().view, control) != null);
        return page;
    }

    /** The tuner that the page shows. */
    static TunerManagerLayer.TunerEntry activeTuner(SetupPage page) {
        return ((TunerManagerLayer) ReflectionHelpers.getField(page, "tunerLayer")).getActivateTuner();
    }

    /**
     * The auto-lock tuner shares the auto-reset signal page's knob: position 2 is 120 s, which
     * goes out in two bytes, low first.
     */
    @Test
    public void autoLockKnobWritesItsTimeInSeconds() {
        turnKnob(R.id.auto_lock, 2);
        await(() -> Arrays.equals(new byte[]{120, 0}, scooter.getSetting(17)));
    }

    /** Position 3 is 50 + 2 * 10 km/h (position 0 turns the warning off). */
    @Test
    public void overSpeedKnobWritesTheSpeedOfItsPosition() {
        turnKnob(R.id.over_speed, 3);
        await(() -> Arrays.equals(new byte[]{70}, scooter.getSetting(2)));
    }

    /** A stored 100 km/h is past the five positions: a refresh shows the warning off. */
    @Test
    public void overSpeedRefreshOfASpeedPastTheKnobShowsOff() {
        TunerManagerLayer.TunerEntry tuner = activeTuner(openTuner(R.id.over_speed, KnobSelector.class));
        ((ScooterSettings.IntSetting) ReflectionHelpers.getField(tuner.page, "setting")).setPendingValue(100);
        tuner.page.onRefresh();
        assertEquals(0, AppStart.shownView(tuner.view, KnobSelector.class).getPosition());
    }

    /** Position 1 turns the warning on at 20 km/h. */
    @Test
    public void lowSpeedKnobWritesTheSpeedOfItsPosition() {
        turnKnob(R.id.low_speed, 1);
        await(() -> Arrays.equals(new byte[]{20}, scooter.getSetting(10)));
    }

    /**
     * The regen knob turns freely over its layout's range (-65 to 65 degrees): released straight up
     * (65 degrees past its start) it is half way, the middle of the five levels, 10.
     */
    @Test
    public void regenKnobWritesTheLevelOfItsAngle() {
        knobListener(R.id.power_regen).onAngleCommitted(65);
        await(() -> Arrays.equals(new byte[]{10}, scooter.getSetting(12)));
    }

    /**
     * The front tyre-pressure knob spans its setup range (27 to 33 psi, in tenths): released half
     * way it sets 300, which goes out in two bytes, low first, ahead of the rear threshold.
     */
    @Test
    public void tyrePressureKnobWritesTheThresholdOfItsAngle() {
        knobListener(R.id.front_tpms).onAngleCommitted(65);
        await(() -> scooter.getSetting(21) != null && Arrays.equals(new byte[]{44, 1},
                Arrays.copyOf(scooter.getSetting(21), 2)));
    }

    /** A tap on the tyre-pressure button drawn with the plus raises the front threshold one step. */
    @Test
    public void tyrePressurePlusButtonRaisesTheThreshold() {
        TunerManagerLayer.TunerEntry tuner = activeTuner(openTuner(R.id.front_tpms, KnobSelector.class));
        int before = ReflectionHelpers.callInstanceMethod(tuner.page, "currentValue");
        View plus = tuner.view.findViewById(R.id.switch1);
        if (shadowOf(plus.getBackground()).getCreatedFromResId() != R.drawable.setup_tpms_plus) {
            plus = tuner.view.findViewById(R.id.switch5);
        }
        plus.performClick();
        assertEquals(before + 10, (int) ReflectionHelpers.callInstanceMethod(tuner.page, "currentValue"));
    }
}
