package com.galmetia.smartclient.remotecontrol;

import static org.junit.Assert.assertNotNull;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.uilibgtc.view.component.LockItemView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * Cloud commands: with no Bluetooth link to the scooter, the IQ tab's lock control goes through
 * the telematics API (LockFlow's GTU command) and the replacement server's scooter locks. The
 * scooter data never enables the cloud link (ScooterData reports GO_CONNECT off); the app opens it
 * through its "force GTU" setting, which the debug settings page sets.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudCommandTest {

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void lockFromTheIqTabGoesThroughTheTelematicsApi() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        AppConfig.getInstance().setForceAppFeatureGtu(true);
        MainActivity activity = AppStart.launch();
        LockItemView lock = AppStart.openIqTabControl(activity, LockItemView.class);
        assertNotNull(lock);
        lock.performClick();

        JsonObject gtu = ReplacementServer.state().getAsJsonArray("scooters").get(0).getAsJsonObject().getAsJsonObject("Gtu");
        AppStart.waitFor(() -> gtu.get("GtuScooterState").getAsInt() == 2);
    }
}
