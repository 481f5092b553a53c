package com.galmetia.smartclient.dashboard;

import static org.junit.Assert.assertEquals;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.dashboard2.PerformanceFragment;
import com.galmetia.smartclient.dashboard2.PowerFragment;
import com.galmetia.smartclient.dashboard2.SkillsFragment;
import com.galmetia.smartclient.dashboard2.TemperatureFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** The ride dashboard tab as its tab opens it on the started, signed-in app. */
@RunWith(RobolectricTestRunner.class)
public class MainDashboardTabTest {

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void dashboardTabShowsPowerPerformanceTemperatureAndSkills() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        activity.findViewById(R.id.tab_show_hide_item2).performClick();
        AppStart.waitFor(() -> AppStart.find(activity, SkillsFragment.class) != null);
        MainDashboardFragment dashboard = AppStart.find(activity, MainDashboardFragment.class);
        TabLayout tabs = dashboard.getView().findViewById(R.id.tab_indicator);
        assertEquals(4, tabs.getTabCount());
        AppStart.waitFor(() -> AppStart.find(activity, PowerFragment.class) != null
                && AppStart.find(activity, PerformanceFragment.class) != null
                && AppStart.find(activity, TemperatureFragment.class) != null);
    }
}
