package com.galmetia.smartclient.presentation.events.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.cache.WebServiceTestSupport.Outcome;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.task.GetScooterDataTask;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.uilibgtc.landing.LandingViewModel;
import com.galmetia.uilibgtc.view.adapter.ControlBarAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.ReplacementServer;

/**
 * The started app's preference listener hands each changed setting to the dispatcher, which feeds
 * the landing view model: setting up security boost gives the remote-control bar its key mode.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsChangeDispatcherTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void securityBoostSettingReachesTheLandingControlBar() throws Exception {
        WebServiceTestSupport.pointAppAtServer();
        MainActivity activity = AppStart.launch();
        LandingViewModel landing = ReflectionHelpers.getField(activity, "landingViewModel");
        assertEquals(ControlBarAdapter.ConnectionType.NONE, landing.getUiState());

        AppConfig.getInstance().setSecurityBoostSetted(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ControlBarAdapter.ConnectionType.KEY, landing.getUiState());

        AppConfig.getInstance().setSecurityBoostSetted(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ControlBarAdapter.ConnectionType.NONE, landing.getUiState());
    }

    /** Choosing another default scooter gives the landing state its plate and name. */
    @Test
    public void defaultScooterChangeReachesTheLandingState() throws Exception {
        WebServiceTestSupport.pointAppAtServer();
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        LandingViewModel landing = ReflectionHelpers.getField(activity, "landingViewModel");
        // The home feed's first refresh (task 5) stores the default scooter it started with when
        // it ends; the rider chooses another once the feed is loaded.
        AppStart.waitFor(() -> !TaskManager.getInstance().isTaskRunning(5));

        Outcome other = new Outcome();
        new GetScooterDataTask(App.getDIComponent(), "EBB-5678", WebServiceTestSupport.PX_SCOOTER, other).execute();
        ScooterData data = (ScooterData) other.await().succeeded().data;
        data.setPlate("EBB-5678");
        AppConfig.getInstance().setDefScooter(data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("EBB-5678", ReflectionHelpers.getField(landing, "scooterId"));
        assertEquals(AppConfig.getInstance().getMarketingName(data), landing.getScooterName());
    }
}
