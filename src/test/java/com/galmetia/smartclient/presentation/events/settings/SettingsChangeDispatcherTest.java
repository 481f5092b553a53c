package com.galmetia.smartclient.presentation.events.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.model.AppConfig;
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
        AppStart.pointAtServer();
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
}
