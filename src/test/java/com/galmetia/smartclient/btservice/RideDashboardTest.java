package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.dashboard.MainDashboardFragment;
import com.galmetia.smartclient.dashboard2.DashboardSkillsGForceFragment;
import com.galmetia.smartclient.dashboard2.DashboardSkillsLeanAngleFragment;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.vehicle.sensor.DeviceSensorManager;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.ReplacementServer;

/**
 * The ride dashboard on the started, signed-in app, with the scooter stand-in as the rider's
 * scooter: the phone-mount riding data it streams while the engine runs, and the trip statistics
 * (command 162, info type 13) it reports when the engine goes off, uploaded to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RideDashboardTest extends UnlockedScooterTest {

    private MainDashboardFragment openDashboard() {
        signInKeepingTheStandIn();
        ScooterData data = AppConfig.getInstance().getDefScooter();
        data.setId(WebServiceTestSupport.BX_SCOOTER);
        AppConfig.getInstance().setDefScooter(data);
        // The rider's scooter is the stand-in, paired with this phone: the server holds its address,
        // features and this phone's pair id, as the pairing wizard leaves them.
        JsonObject owned = ReplacementServer.state().getAsJsonArray("scooters").get(0).getAsJsonObject();
        pairOnServer(owned, ReflectionHelpers.getField(data, "AppFeatures"));
        MainActivity activity = launchMain();
        activity.findViewById(R.id.tab_show_hide_item2).performClick();
        await(() -> {
            MainDashboardFragment dashboard = AppStart.find(activity, MainDashboardFragment.class);
            return dashboard != null && (boolean) ReflectionHelpers.getField(dashboard, "resumed");
        });
        return AppStart.find(activity, MainDashboardFragment.class);
    }

    /**
     * A ride of 5.7 km in 900 s at up to 48 km/h, from engine on to off, as the scooter reports it;
     * the dashboard has seen both (it follows the phone's sensors from the engine on to the off).
     */
    private void rideAndTurnTheEngineOff(MainDashboardFragment dashboard) {
        DeviceSensorManager sensors = dashboard.getSensorManager();
        scooter.startEngine();
        link.send(scooter.engineReport());
        await(() -> (boolean) ReflectionHelpers.getField(sensors, "monitoring"));
        scooter.ride(57, 900, 48);
        scooter.stopEngine();
        link.send(scooter.engineReport());
        await(() -> !(boolean) ReflectionHelpers.getField(sensors, "monitoring"));
    }

    @Test
    public void ridingDataReachesTheDashboardInPhoneMountMode() {
        MainDashboardFragment dashboard = openDashboard();
        scooter.startEngine();
        scooter.ride(10, 60, 45);
        link.send(scooter.engineReport());
        // The engine on turns phone-mount mode on (0xC3); the scooter streams its riding data.
        await(() -> dashboard.getProvider().getPeakA() == 45 * 40);
    }

    @Test
    public void rideEndingWithTheEngineOffIsUploadedAsATrip() {
        rideAndTurnTheEngineOff(openDashboard());

        JsonArray trips = ReplacementServer.state().getAsJsonArray("tripLog");
        // The dashboard also reports the scooter's last ride when it first sees the engine off.
        await(() -> trips.size() > 0 && trips.get(trips.size() - 1).getAsJsonObject().get("Duration").getAsInt() > 0);
        JsonObject trip = trips.get(trips.size() - 1).getAsJsonObject();
        assertEquals(WebServiceTestSupport.BX_SCOOTER.toString(), trip.get("ScooterId").getAsString());
        assertEquals(5.7, trip.get("Distance").getAsDouble(), 0.01);
        assertEquals(900, trip.get("Duration").getAsInt());
        assertEquals(48, trip.get("MaxSpeed").getAsInt());
    }

    /**
     * After a ride, the Skills page's Lean Angle button shows the wave, three screens wide; in the
     * next ride the wave stays shown over the dashboard, whose tabs and G-force button stay and work.
     */
    @Test
    public void leanAngleOpensAfterARideAndShowsItsWave() {
        MainDashboardFragment dashboard = openDashboard();
        rideAndTurnTheEngineOff(dashboard);

        ((TabLayout) dashboard.getView().findViewById(R.id.tab_indicator)).getTabAt(3).select();
        dashboard.getView().findViewById(R.id.source_left).performClick();
        await(() -> AppStart.find(dashboard.getActivity(), DashboardSkillsLeanAngleFragment.class) != null);
        View wave = dashboard.getView().findViewById(R.id.dashboard_overlay);
        assertEquals(View.VISIBLE, wave.getVisibility());
        assertEquals(3 * Utils.getScreenWidth(dashboard.getActivity()), wave.getLayoutParams().width);
        // A ride starts: the riding panel shows its buttons, and the wave's host, laid out at the
        // screen's height, lies over the dashboard, whose content (tabs, buttons, pages) keeps its height.
        scooter.startEngine();
        link.send(scooter.engineReport());
        View host = dashboard.getView().findViewById(R.id.dashboard_overlay_host);
        View tabs = dashboard.getView().findViewById(R.id.tab_indicator);
        View gForce = dashboard.getView().findViewById(R.id.source_right);
        await(() -> gForce.isShown() && !dashboard.getView().isLayoutRequested()
                && host.getHeight() == Utils.getScreenHeight(dashboard.getActivity()));
        assertEquals(dashboard.getView().getHeight(), ((View) tabs.getParent()).getHeight());
        assertTrue(tabs.isShown() && tabs.getHeight() > 0 && gForce.isShown() && gForce.getHeight() > 0);
        // With the fades played out the wave still shows during the ride, one Lean Angle page tracking the tilt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, wave.getVisibility());
        assertEquals(1, ((SparseArray<?>) ReflectionHelpers.getField(dashboard.getSensorManager(), "listeners")).size());
        gForce.performClick();
        await(() -> AppStart.find(dashboard.getActivity(), DashboardSkillsGForceFragment.class) != null);
    }
}
