/*
 * Points the app at ReplacementServer, binds the scooter service, builds MainActivity and opens
 * menu item 12. The main looper is idled after every step so fragment transactions and posted view
 * changes run. The next button raises a YesNoDialog, found by scanning the fragment manager, and
 * its positive button swaps the page's first panel for step 2. A home-charger notification stored
 * through AppConfig then moves the pager.
 */
package com.galmetia.smartclient.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.control.YesNoDialog;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * The battery firmware guide as the side menu opens it (menu item 12): the booking dialog's
 * confirm leads to the instruction pager, which the home charger's "updating" notice (state 12)
 * moves on to the page with the blinking LED.
 */
@RunWith(RobolectricTestRunner.class)
public class FotaBatteryPageTest {

    /**
     * Drains queued main-looper work. It is called after each action because fragments and view
     * changes are posted rather than applied at once.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void bookingConfirmShowsTheGuideThatFollowsTheCharger() {
        WebServiceTestSupport.pointAppAtServer();
        AppStart.bindScooterService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        NaviUtils.openPage(activity, 12);
        idle();
        View page = ((Fragment) NaviUtils.getActivePage()).getView();
        page.findViewById(R.id.btnnext).performClick();
        idle();
        YesNoDialog dialog = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The loop keeps the last YesNoDialog in getFragments order, so dialog stays null if
            // none was shown.
            if (fragment instanceof YesNoDialog) dialog = (YesNoDialog) fragment;
        }
        dialog.getView().findViewById(R.id.pos_button).performClick();
        idle();
        assertEquals(View.GONE, page.findViewById(R.id.fota_battey_page1).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fota_battery_page_step2).getVisibility());

        // The JSON carries Type 8 with State 12; the idle that follows lets the page's response to
        // the stored notification run before the pager is read.
        AppConfig.getInstance().setHomeChargerNotification("{\"Type\":8,\"Data\":{\"State\":12}}");
        idle();
        // Index 1 is the pager's second page, the one whose LED image is checked next.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fota_battery_update_info2_led_img).getVisibility());
    }
}
