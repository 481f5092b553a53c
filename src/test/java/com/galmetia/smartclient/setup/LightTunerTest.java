package com.galmetia.smartclient.setup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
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

import java.time.Duration;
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
        View personalizeCard = card(pager, adapter.getItem(personalize).title);
        assertTrue("no Personalize card shows", personalizeCard != null && personalizeCard.getGlobalVisibleRect(new Rect()));
        View root = tuner.view.getRootView();
        tap(root, personalizeCard);
        await(() -> Arrays.equals(new byte[]{22}, scooter.getSetting(7)));
        // Each card's words read on it, selected (Personalize) or not.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) pager.getChildAt(i);
            TextView title = (TextView) card.getChildAt(card.getChildCount() - 1);
            assertTrue(ColorUtils.calculateContrast(title.getCurrentTextColor(),
                    ((ColorDrawable) card.getBackground()).getColor()) >= 4.5);
        }

        // The two hues are equal: one picker shows, over the switch in the row's middle. The rider
        // drags its dot from the top round to the right side (hue 90); OK writes it to both halves.
        HueColorPicker left = tuner.view.findViewById(R.id.left);
        HueColorPicker right = tuner.view.findViewById(R.id.right);
        View switchButton = tuner.view.findViewById(R.id.switch_button);
        View ok = tuner.view.findViewById(R.id.ok);
        assertTrue("the picker lies off the screen", onScreen(left) && onScreen(switchButton) && !right.isShown());
        turn(root, left, 1);
        assertTrue("the dot did not follow the finger", dotRightOfCentre(left) > left.getHeight() / 4f);
        awaitWriteDone();
        tap(root, ok);
        await(() -> Arrays.equals(new byte[]{100, 0, 100, 0, 100, 0, 100, 0, 90, 0, 90, 0}, scooter.getSetting(6)));

        // Back on the page, the switch parts the pickers side by side and merges them again; parted
        // once more, the right one turns to its left side (270) and OK writes both hues. The
        // tuner's views are new once OK has shown the scene again.
        tap(root, card(tuner.view.findViewById(R.id.view_pager), adapter.getItem(personalize).title));
        left = tuner.view.findViewById(R.id.left);
        right = tuner.view.findViewById(R.id.right);
        switchButton = tuner.view.findViewById(R.id.switch_button);
        ok = tuner.view.findViewById(R.id.ok);
        tap(root, switchButton);
        assertTrue("the pickers do not lie side by side", onScreen(left) && onScreen(right)
                && centre(left)[0] + left.getWidth() / 2 <= centre(right)[0] - right.getWidth() / 2);
        tap(root, switchButton);
        assertTrue("the single picker lies off the screen", onScreen(left) && !right.isShown());
        tap(root, switchButton);
        turn(root, right, -1);
        assertTrue("the dot did not follow the finger", dotRightOfCentre(right) < -right.getHeight() / 4f);
        awaitWriteDone();
        tap(root, ok);
        await(() -> Arrays.equals(new byte[]{100, 0, 100, 0, 100, 0, 100, 0, 90, 0, 14, 1}, scooter.getSetting(6)));
    }

    /** The pager's card with this title, as the pager now holds it. */
    private static View card(ViewGroup pager, CharSequence title) {
        View found = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) pager.getChildAt(i);
            if (((TextView) card.getChildAt(card.getChildCount() - 1)).getText().equals(title)) {
                found = card;
            }
        }
        return found;
    }

    /**
     * The rider's pause before OK: the binder drops a setting write (163) while another is under
     * way, as the drag's hue writes are.
     */
    private static void awaitWriteDone() {
        SparseArray<?> running = ReflectionHelpers.getField(
                ReflectionHelpers.getField(ScooterServiceBinder.getInstance(), "handlerThread"), "pendingCommands");
        await(() -> running.get(163) == null);
    }

    /** A tap on the middle of a view where it shows; a second passes for any animation it starts. */
    private static void tap(View root, View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        touch(root, shown.centerX(), shown.centerY(), shown.centerX(), shown.centerY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger through the root view: down at the first point, on through the rest, up at the last. */
    private static void touch(View root, float... xy) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 20L * i, action, xy[i], xy[i + 1], 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A view's centre in the window, moved as it is drawn. */
    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** Whether the view shows, whole within the screen's width. */
    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && at[0] >= 0 && at[0] + view.getWidth() <= view.getRootView().getWidth();
    }

    /** Drags a picker's dot from its top round to one side: 1 right, -1 left. */
    private static void turn(View root, HueColorPicker picker, int side) {
        int[] c = centre(picker);
        float r = picker.getHeight() / 2f - 5;
        touch(root, c[0], c[1] - r, c[0] + side * r * 0.7f, c[1] - r * 0.7f, c[0] + side * r, c[1], c[0] + side * r, c[1]);
    }

    /** How far right of its picker's centre the dot is drawn. */
    private static float dotRightOfCentre(HueColorPicker picker) {
        View dot = picker.findViewById(R.id.anchor);
        float[] point = {dot.getWidth() / 2f, dot.getWidth() / 2f};
        dot.getMatrix().mapPoints(point);
        return dot.getLeft() + point[0] - picker.getWidth() / 2f;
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
