/*
 * Drives MainActivity through the navigation helpers and checks MainController's back stack, dock
 * and pager. The test reads the controller's private fields by reflection under the names
 * "container", "blePairBar" and "lastSelectedTab", so renaming any of them breaks it. The order
 * matters: one page is opened, and then the state-three request must undo it.
 */
package com.galmetia.smartclient.customize;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.util.NaviUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import server.ReplacementServer;

/**
 * The main page stack and pager as the navigation drives them: a menu page goes onto the dock's
 * stack; "go station" (state 3) clears the stack, hides the dock and moves the pager to the map
 * tab through its page sequence.
 */
@RunWith(RobolectricTestRunner.class)
public class MainControllerTest {

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void goStationClearsTheMenuStackAndShowsTheMapTab() {
        WebServiceTestSupport.loginWithTheBxAsDefault();
        AppStart.bindScooterService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The count is taken after start-up, and the next check is relative to it, because the
        // started activity may already hold back-stack entries.
        int stacked = activity.getSupportFragmentManager().getBackStackEntryCount();
        NaviUtils.openPage(activity, 10);
        shadowOf(Looper.getMainLooper()).idle();
        MainController controller = (MainController) activity.getConnection();
        // The dock is a private view with no getter, so it is read by reflection.
        View dock = ReflectionHelpers.getField(controller, "container");
        assertEquals(View.VISIBLE, dock.getVisibility());
        assertEquals(stacked + 1, activity.getSupportFragmentManager().getBackStackEntryCount());

        NaviUtils.setStateThree(activity);
        // Unlike plain idle(), idleFor advances the paused main-looper clock by 500 ms, so delayed
        // posts (such as the pager's page sequence) run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.GONE, dock.getVisibility());
        // Under this field name the controller holds a MainPagerController.
        MainPagerController pager = ReflectionHelpers.getField(controller, "blePairBar");
        assertEquals(3, (int) ReflectionHelpers.<Integer>getField(pager, "lastSelectedTab"));
    }
}
