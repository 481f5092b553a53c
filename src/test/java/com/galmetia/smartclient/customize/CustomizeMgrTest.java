/*
 * Signs in against the replacement server and makes the default scooter one whose AppFeatures
 * bitmask has only bits 2 and 6 set. It then starts MainActivity with the scooter service bound
 * and opens page 5 through NaviUtils. Finally it checks CustomizeMgr's group count and each
 * bubble's enabled state on the page that is shown.
 */
package com.galmetia.smartclient.customize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.setup.CapsuleButton;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.webapi.model.ScooterData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.ReplacementServer;

/**
 * Feature gating per scooter as the customize page (menu item 5) applies it: a scooter with app
 * features 2 (breathing light) and 6 (headlight delay) gets the two scenes that hold them, and
 * only their bubbles are enabled.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizeMgrTest {

    @After
    public void stopServer() {
        // Stops the server after each test, so the next test does not start with one still
        // running.
        ReplacementServer.stop();
    }

    private static boolean enabled(View page, int id) {
        return ((CapsuleButton) page.findViewById(id)).isButtonEnabled();
    }

    @Test
    public void customizePageOffersOnlyTheScooterFeatures() {
        WebServiceTestSupport.pointAppAtServer();
        WebServiceTestSupport.login();
        ScooterData scooter = new ScooterData();
        scooter.setId(WebServiceTestSupport.BX_SCOOTER);
        // AppFeatures is set by reflection as four bytes. The first is (1 << 2) | (1 << 6) = 4 +
        // 64 = 68, which sets bits 2 and 6, and the other three bytes are zero.
        ReflectionHelpers.setField(scooter, "AppFeatures", new byte[]{(1 << 2) | (1 << 6), 0, 0, 0});
        AppConfig.getInstance().setDefScooter(scooter);
        Application app = RuntimeEnvironment.getApplication();
        AppStart.bindScooterService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the start-up work queued on the main looper finish before the page is opened.
        shadowOf(Looper.getMainLooper()).idle();

        NaviUtils.openPage(activity, 5);
        shadowOf(Looper.getMainLooper()).idle();
        // The active page is cast to a Fragment so its view can be searched for the bubbles.
        View page = ((androidx.fragment.app.Fragment) NaviUtils.getActivePage()).getView();
        // Two groups match the two scenes that hold features 2 and 6.
        assertEquals(2, CustomizeMgr.getInstance().getGroupCount());
        assertTrue(enabled(page, R.id.breathing_light));
        assertTrue(enabled(page, R.id.light_delay));
        assertFalse(enabled(page, R.id.over_speed));
        assertFalse(enabled(page, R.id.auto_lock));
        assertFalse(enabled(page, R.id.sound_pattern));
    }
}
