/*
 * Taps each side-menu entry by its visible text and checks that the page class mapped to that text
 * is found, resumed and shown. The entries are clicked one after another in the same activity, so
 * each click starts from the page the previous one opened.
 */
package com.galmetia.smartclient.util;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.viewWithText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.MainPage;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.myprofile.MyProfileFragment;
import com.galmetia.smartclient.pages.achievement.Achievement;
import com.galmetia.smartclient.servicereservation.ServiceReservationPage;
import com.galmetia.smartclient.settings.SettingsPage2;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** The side menu's page table: each entry's link id opens its page through NaviUtils. */
@RunWith(RobolectricTestRunner.class)
public class NaviUtilsTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void sideMenuEntriesOpenTheirPages() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        // LinkedHashMap keeps insertion order, so the pages open in the listed order and Home is
        // tapped last.
        Map<String, Class<? extends Fragment>> table = new LinkedHashMap<>();
        table.put("My profile", MyProfileFragment.class);
        table.put("Achievement", Achievement.class);
        table.put("Settings", SettingsPage2.class);
        table.put("Service reservation", ServiceReservationPage.class);
        table.put("Home", MainPage.class);
        for (Map.Entry<String, Class<? extends Fragment>> entry : table.entrySet()) {
            viewWithText(activity.findViewById(R.id.menu_items), entry.getKey()).performClick();
            // Runs the work the click queued on the main thread before the page is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = find(activity, entry.getValue());
            // The entry's text is the failure message; the null check comes first so a missing
            // page fails the assertion instead of throwing.
            assertTrue(entry.getKey(), page != null && page.isResumed() && page.getView().isShown());
        }
    }
}
