package com.galmetia.smartclient.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import org.robolectric.annotation.GraphicsMode;

import server.ReplacementServer;

/** The ride dashboard tab as its tab opens it on the started, signed-in app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        // The white tab words lie on the dashboard's colour (the strip paints none), each on one line.
        assertNull(tabs.getBackground());
        for (int i = 0; i < 4; i++) {
            TextView word = (TextView) tabs.getTabAt(i).getCustomView();
            tabs.getTabAt(i).select(); // in the selected tab's bold face too
            AppStart.waitFor(() -> word.getLineCount() == 1);
        }
        AppStart.waitFor(() -> AppStart.find(activity, PowerFragment.class) != null
                && AppStart.find(activity, PerformanceFragment.class) != null
                && AppStart.find(activity, TemperatureFragment.class) != null);
        // Power: the "Power out" row has its line's height; Performance: the figures draw over the graph.
        TextView powerOut = laidOut(activity, tabs, 0, PowerFragment.class, R.id.desc_left_header);
        assertTrue(powerOut.getHeight() >= powerOut.getLineHeight());
        View figures = laidOut(activity, tabs, 1, PerformanceFragment.class, R.id.info_dual);
        View graph = AppStart.find(activity, PerformanceFragment.class).getView().findViewById(R.id.graph_dual);
        ViewGroup summary = (ViewGroup) figures.getParent();
        assertTrue(figures.getZ() > graph.getZ() || summary.indexOfChild(figures) > summary.indexOfChild(graph));
        // Temperature: the pictures the code does not set show the placeholder.
        View temperature = AppStart.find(activity, TemperatureFragment.class).getView();
        assertNotNull(((ImageView) temperature.findViewById(R.id.temp_bar_def_img)).getDrawable());
        assertNotNull(((ImageView) temperature.findViewById(R.id.temp_battery)).getDrawable());
    }

    /** Selects the tab and waits for the view of the id in its page to be laid out; that view. */
    private static <T extends View> T laidOut(MainActivity activity, TabLayout tabs, int tab,
            Class<? extends Fragment> page, int id) throws InterruptedException {
        tabs.getTabAt(tab).select();
        AppStart.waitFor(() -> AppStart.find(activity, page).getView().findViewById(id) != null
                && AppStart.find(activity, page).getView().findViewById(id).isLaidOut());
        return AppStart.find(activity, page).getView().findViewById(id);
    }
}
