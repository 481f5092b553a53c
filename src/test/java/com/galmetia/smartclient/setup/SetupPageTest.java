package com.galmetia.smartclient.setup;

import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.SelectScooterDialog;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.control.KnobSelector;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.pages.tutorial.LandingPageIntro;
import com.galmetia.smartclient.setup.tuner.ChargeTuner;
import com.galmetia.smartclient.setup.tuner.DashboardColorTuner;
import com.galmetia.smartclient.setup.tuner.DashboardModeAdapter;
import com.galmetia.smartclient.setup.tuner.EnhanceSafetyTuner;
import com.galmetia.smartclient.setup.tuner.SoundPatternPage;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

/**
 * The customize screen as the app runs it: SetupPage opened through the navigation on the started
 * MainActivity, the headlight-delay tuner's knob moved, and the setting (type 0) written to the
 * scooter stand-in through ScooterServiceBinder; leaving the page uploads the settings to the
 * replacement server.
 * A bubble opens its tuner when the button sequencer shows it with a pending select, which a
 * disabled bubble never does: the headlight-delay bubble is enabled by app feature 6.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupPageTest extends UnlockedScooterTest {

    /** Also the headlight-delay feature (6). */
    @Override
    protected int[] appFeatures() {
        return new int[]{6, 17, 23, 28, 101};
    }

    private static String uploadedSettings() {
        return WebServiceTestSupport.offMainThread(() -> WebServiceTestSupport.webApi()
                .getScooter(WebServiceTestSupport.token(), WebServiceTestSupport.BX_SCOOTER).getData().getSettings());
    }

    @Test
    public void headlightDelayTunerWritesTheScooterSettingAndUploadsIt() {
        signInWithBx(WebServiceTestSupport.BX_SCOOTER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SetupPage page = SetupPage.newInstance();
        page.setDefaultFocusId(R.id.light_delay);
        NaviUtils.switchPage(activity, page, true);
        shadowOf(Looper.getMainLooper()).idle();
        KnobSelector knob = AppStart.shownView(page.getView(), KnobSelector.class);
        assertNotNull("no tuner knob shown", knob);
        // The bubble lies on the page, drawn over the tuner.
        ViewGroup content = (ViewGroup) page.getView();
        View bubble = content.findViewById(R.id.light_delay);
        assertTrue(content.indexOfChild(bubble) > content.indexOfChild(content.findViewById(R.id.tuner))
                && bubble.getY() >= 0 && bubble.getY() + bubble.getHeight() <= content.getHeight());
        KnobSelector.Listener listener = ReflectionHelpers.getField(knob, "listener");
        listener.onPositionChanged(2);

        // The page's own settings sync may write the setting first; the knob's value follows.
        await(() -> Arrays.equals(new byte[]{20}, scooter.getSetting(0)));

        controller.pause();
        await(() -> String.valueOf(uploadedSettings()).contains("\"val\":\"20\""));
    }

    /** The colour page's switch to two hues, with the hues still alike, outlasts a later layout pass. */
    @Test
    public void colorPickerKeepsTwoHueModeOnRelayout() {
        signInWithBx(WebServiceTestSupport.BX_SCOOTER);
        // App feature 3: the dashboard colour.
        ScooterData data = AppConfig.getInstance().getDefScooter();
        ReflectionHelpers.<byte[]>getField(data, "AppFeatures")[0] |= 1 << 3;
        AppConfig.getInstance().setDefScooter(data);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SetupPage page = SetupPage.newInstance();
        NaviUtils.switchPage(activity, page, true);
        shadowOf(Looper.getMainLooper()).idle();
        page.getView().findViewById(R.id.dashboard_color).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TunerManagerLayer tuner = page.getView().findViewById(R.id.tuner);
        choosePersonalColours(page.getView().findViewById(R.id.dashboard_mask), tuner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DashboardColorPicker picker = tuner.findViewById(R.id.color_picker);
        assertEquals(0, picker.getMode());
        picker.findViewById(R.id.switch_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        picker.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picker.getMode());
    }

    /**
     * Signed in through the login page, the account's Bx being the stand-in (app features 0-13, 15,
     * 16, 18-22, 24-27, 29-31, BLE-only), then Home -> side menu -> Customize: the
     * first scene's default bubble (Safety alert) opens its tuner, and the page's layout listener,
     * which runs once, places the scene against the tuner layer's height: on 360x640 it pulls the
     * scene up above the tuner, on 411x891 it centres it (the page ends above the room of the BLE
     * pairing bar, which the home page leaves invisible). The scene's bubbles lie on the page above
     * the open tuner, and a tap on each of the others opens its own tuner.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuOpensCustomizeWithTheFirstSceneBubblesOnThePage() throws Exception {
        signInAndOpenCustomize();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customizeOnATallScreenCentresTheSceneAboveTheTuner() throws Exception {
        signInAndOpenCustomize();
    }

    private void signInAndOpenCustomize() throws Exception {
        // The account's Bx is the stand-in paired with this phone, with the features above (101: BLE-only).
        AppStart.pointAtServer();
        JsonObject bx = ReplacementServer.state().getAsJsonArray("scooters").get(0).getAsJsonObject();
        pairOnServer(bx, new byte[]{-1, -65, 125, -17, 0, 0, 0, 0, 0, 0, 0, 0, 32});
        MainActivity activity = launchMain();
        shadowOf(Looper.getMainLooper()).idle();
        View login = NaviUtils.getActivePage().getView();
        login.findViewById(R.id.button_login_left).performClick();
        ((TextView) login.findViewById(R.id.user_name)).setText(WebServiceTestSupport.EMAIL);
        ((TextView) login.findViewById(R.id.user_password)).setText(WebServiceTestSupport.PASSWORD);
        // The rider takes seconds to type them: the start's work that asks for a token before any
        // sign-in (the linked scooter's security, the picture pack's check) posts a logout, which
        // signs out whoever has signed in when it runs; a tap at once could be signed out again.
        long typed = System.currentTimeMillis() + 5000;
        waitFor(() -> System.currentTimeMillis() >= typed);
        TextView right = login.findViewById(R.id.button_login_right);
        right.performClick();
        waitFor(() -> AppStart.find(activity, SelectScooterDialog.class) != null
                && AppStart.find(activity, SelectScooterDialog.class).getView() != null);
        ListView list = AppStart.find(activity, SelectScooterDialog.class).getView().findViewById(R.id.scooter_list);
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> NaviUtils.getActivePage() instanceof LandingPageIntro);
        NaviUtils.getActivePage().getView().findViewById(R.id.close_page_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.customize).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SetupPage page = (SetupPage) NaviUtils.getActivePage();
        ViewGroup content = (ViewGroup) page.getView();
        TunerManagerLayer tuner = content.findViewById(R.id.tuner);
        assertTrue(tuner.getActivateTuner().page instanceof EnhanceSafetyTuner);
        // The open bubble's word reads on its look.
        View open = content.findViewById(R.id.enhance_safety_alert);
        Bitmap look = ((BitmapDrawable) open.findViewById(R.id.background).getBackground()).getBitmap();
        assertTrue(ColorUtils.calculateContrast(((TextView) open.findViewById(R.id.text)).getCurrentTextColor(),
                look.getPixel(look.getWidth() / 2, look.getHeight() / 2)) >= 3);
        for (int id : new int[]{R.id.dashboard_color, R.id.sound_pattern, R.id.enhance_safety_alert, R.id.auto_off_signal}) {
            View bubble = content.findViewById(id);
            assertTrue(bubble.isShown() && bubble.getY() >= 0 && bubble.getY() + bubble.getHeight() <= tuner.getY());
        }
        int[] others = {R.id.sound_pattern, R.id.auto_off_signal, R.id.dashboard_color};
        Class<?>[] tuners = {SoundPatternPage.class, ChargeTuner.class, DashboardColorTuner.class};
        for (int i = 0; i < others.length; i++) {
            content.findViewById(others[i]).performClick();
            assertTrue(tuners[i].isInstance(tuner.getActivateTuner().page));
        }
        // Each scene, reached by a swipe to the left on its picture: each shown bubble lies whole
        // on the screen's width, and opens a tuner (the dashboard colour's two-hue page too) that
        // has no word or control under any shown bubble.
        ImageView picture = content.findViewById(R.id.background_image);
        for (int scene = 0; scene < CustomizeMgr.getInstance().getGroupCount(); scene++) {
            if (scene > 0) {
                Drawable before = picture.getDrawable();
                long down = SystemClock.uptimeMillis();
                picture.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 10, 0));
                picture.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 200, 10, 0));
                picture.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 50, 10, 0));
                // The scene's picture loads off the main thread; its bubbles come in after it.
                waitFor(() -> picture.getDrawable() != before && picture.getAlpha() == 1f);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            }
            assertEquals(scene, ((ScenePlayer) ReflectionHelpers.getField(page, "customizeLayout")).getSceneIndex());
            List<View> shown = new ArrayList<>();
            for (int i = 0; i < content.getChildCount(); i++) {
                View bubble = content.getChildAt(i);
                if (bubble instanceof CapsuleButton && bubble.isShown()) {
                    assertTrue(bubble.getX() >= 0 && bubble.getX() + bubble.getWidth() <= content.getWidth());
                    shown.add(bubble);
                }
            }
            for (View tapped : shown) {
                tapped.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // The page's settings sync hides the tuner layer while it writes to the scooter.
                waitFor(() -> tuner.isShown() && tuner.getActivateTuner().page.getPageId() == tapped.getId());
                assertNoBubbleOver(tuner, shown);
                if (tapped.getId() == R.id.dashboard_color) {
                    choosePersonalColours(content.findViewById(R.id.dashboard_mask), tuner);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    waitFor(() -> tuner.findViewById(R.id.page_color_tuner).isShown());
                    assertNoBubbleOver(tuner, shown);
                    tuner.findViewById(R.id.cancel).performClick();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                }
            }
        }
    }

    /** Picks the personal colours on the open dashboard colour page. */
    private static void choosePersonalColours(View mask, TunerManagerLayer tuner) {
        // The screen's first frame, which Robolectric's looper does not draw, makes the mask's
        // colour strip that the picked hues are painted on.
        mask.draw(new Canvas(Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888)));
        DashboardModeAdapter modes = ReflectionHelpers.getField(tuner.getActivateTuner().page, "pagerAdapter");
        for (int i = 0; i < modes.getCount(); i++) {
            if (modes.getItem(i).value == DashBroadColor.PERSONALIZE) {
                modes.selectItem(i);
            }
        }
    }

    private static void assertNoBubbleOver(View tuner, List<View> bubbles) {
        for (View bubble : bubbles) {
            assertFalse(liesOver(bubble, tuner));
        }
    }

    /** Whether the bubble lies over a shown word (the lines of a text) or a shown control in view. */
    private static boolean liesOver(View bubble, View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (liesOver(bubble, ((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
            return false;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        Rect area = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            TextView text = (TextView) view;
            area.set(area.right, area.top + text.getTotalPaddingTop(), area.left, area.top + text.getTotalPaddingTop() + text.getLayout().getHeight());
            for (int line = 0; line < text.getLineCount(); line++) {
                area.left = Math.min(area.left, at[0] + text.getTotalPaddingLeft() + (int) text.getLayout().getLineLeft(line));
                area.right = Math.max(area.right, at[0] + text.getTotalPaddingLeft() + (int) Math.ceil(text.getLayout().getLineRight(line)));
            }
        }
        bubble.getLocationOnScreen(at);
        return Rect.intersects(area, new Rect(at[0], at[1], at[0] + bubble.getWidth(), at[1] + bubble.getHeight()));
    }
}
