package com.galmetia.smartclient.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.setup.tuner.DashboardModeAdapter;
import com.galmetia.smartclient.setup.tuner.LightPatternPage;
import com.galmetia.smartclient.util.NaviUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import server.ReplacementServer;

/**
 * Sound and light themes: the customize screen syncs the scooter's themes with the replacement
 * server (PatternsManager downloads each item and checks its hash), lists the themes (the light
 * ones with their preview photos), and the rider's pick of a sound theme on its tuner is uploaded
 * to the scooter stand-in clip by clip. The light-pattern bubble is in the speed scene, which the
 * screen does not open first: the rider swipes to it, and the light theme picked on its tuner is
 * uploaded to the stand-in image by image.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeUploadTest extends UnlockedScooterTest {
    private static final UUID OCEAN = UUID.fromString("dc000000-0000-4000-8000-000000000001");
    private static final UUID CHIME = UUID.fromString("dc000000-0000-4000-8000-000000000002");
    private static final UUID HARBOUR = UUID.fromString("dc000000-0000-4000-8000-000000000102");

    /** Also the light (0) and sound (1) pattern features. */
    @Override
    protected int[] appFeatures() {
        return new int[]{0, 1, 17, 23, 28, 101};
    }

    @Test
    public void soundThemeFromTheServerIsListedAndUploadedToTheScooter() {
        signInWithBx(WebServiceTestSupport.BX_SCOOTER);
        // A second sound theme in the seed's shape, its files named as Chime's are (dlc/harbour/subtitle.txt ...).
        JsonArray themes = ReplacementServer.state().getAsJsonObject("dlc").getAsJsonObject("Bx").getAsJsonArray("Files");
        themes.add(JsonParser.parseString(themes.get(1).toString().replace("8000-0000000000", "8000-0000000001")
                .replace("chime", "harbour").replace("Chime", "Harbour").replace("CHIME", "HARBOUR")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SetupPage page = SetupPage.newInstance();
        page.setDefaultFocusId(R.id.sound_pattern);
        NaviUtils.switchPage(activity, page, true);
        shadowOf(Looper.getMainLooper()).idle();

        // Both themes are downloaded; the light one with the preview photos of its archive.
        await(() -> ChargerRegistry.getInstance().findByUuid(OCEAN) != null
                && ChargerRegistry.getInstance().findByUuid(OCEAN).isConfigured()
                && SoundPatternManager.getInstance().findTheme(CHIME) != null
                && SoundPatternManager.getInstance().findTheme(CHIME).hasSoundFiles()
                && SoundPatternManager.getInstance().findTheme(HARBOUR) != null
                && SoundPatternManager.getInstance().findTheme(HARBOUR).hasSoundFiles());
        assertNotNull("no preview photos", ChargerRegistry.getInstance().findByUuid(OCEAN).getPhotoPaths());
        // Each card's subtitle is the text of its own theme's subtitle file, and each theme uploads its own clips.
        pickSoundTheme(page, CHIME, "Chime");
        pickSoundTheme(page, HARBOUR, "Harbour");
    }

    private void pickSoundTheme(SetupPage page, UUID theme, String name) {
        int index = SoundPatternManager.getInstance().indexOfTheme(theme);
        // The sound tuner is built once its scene is laid out.
        DashboardModeAdapter[] adapter = new DashboardModeAdapter[1];
        await(() -> {
            Object tuner = ReflectionHelpers.getField(page, "powerTuner");
            adapter[0] = tuner == null ? null : ReflectionHelpers.getField(tuner, "adapter");
            return adapter[0] != null && adapter[0].getCount() > index && adapter[0].getItem(index).selectable;
        });
        assertEquals(name, adapter[0].getItem(index).subtitle);
        adapter[0].selectItem(index);
        byte[] last = (name.toUpperCase() + "-SOUND-8").getBytes(StandardCharsets.UTF_8);
        await(() -> Arrays.equals(last, scooter.getSoundClip(8, 0)));
        assertArrayEquals((name.toUpperCase() + "-SOUND-0").getBytes(StandardCharsets.UTF_8), scooter.getSoundClip(0, 0));
    }

    @Test
    public void lightThemeInTheNextSceneIsUploadedToTheScooter() {
        signInWithBx(WebServiceTestSupport.BX_SCOOTER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SetupPage page = SetupPage.newInstance();
        NaviUtils.switchPage(activity, page, true);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> ChargerRegistry.getInstance().findByUuid(OCEAN) != null
                && ChargerRegistry.getInstance().findByUuid(OCEAN).isConfigured());

        // A swipe to the left on the scene picture moves from the light scene to the speed scene,
        // whose first enabled bubble here is the light pattern.
        ScenePlayer scenes = ReflectionHelpers.getField(page, "customizeLayout");
        swipeLeft(scenes.getBackgroundView());
        TunerManagerLayer tuners = ReflectionHelpers.getField(page, "tunerLayer");
        await(() -> tuners.getActivateTuner() != null
                && tuners.getActivateTuner().page instanceof LightPatternPage);
        LightPatternPage lights = ReflectionHelpers.getField(page, "dashboardTuner");
        DashboardModeAdapter adapter = ReflectionHelpers.getField(lights, "adapter");
        int ocean = ChargerRegistry.getInstance().indexOfUuid(OCEAN);
        await(() -> adapter.getCount() > ocean && adapter.getItem(ocean).selectable);
        assertEquals("OCEAN-MODEL", adapter.getItem(ocean).subtitle);
        adapter.selectItem(ocean);

        await(() -> scooter.getLightImage(3) != null);
        assertArrayEquals("OCEAN-LIGHT-0".getBytes(StandardCharsets.UTF_8), scooter.getLightImage(0));
        assertArrayEquals("OCEAN-LIGHT-3".getBytes(StandardCharsets.UTF_8), scooter.getLightImage(3));
    }

    private static void swipeLeft(View view) {
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 600, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, 400, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
