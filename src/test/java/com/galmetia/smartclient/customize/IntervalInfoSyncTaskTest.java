package com.galmetia.smartclient.customize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.scooter.cache.ScooterStatusViewModel;
import server.ReplacementServer;

/**
 * The per-minute cloud sync as the resumed MainActivity starts it: its first tick loads the
 * default scooter's status from the cloud (GTU) into the app's scooter status store. The GTU
 * feature is the debug page's forced switch (CustomizeMgr reports it only when forced).
 */
@RunWith(RobolectricTestRunner.class)
public class IntervalInfoSyncTaskTest {

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void resumedAppLoadsTheScooterStatusFromTheCloud() throws InterruptedException {
        WebServiceTestSupport.loginWithTheBxAsDefault();
        AppConfig.getInstance().setForceAppFeatureGtu(true);
        AppStart.bindScooterService();

        Robolectric.buildActivity(MainActivity.class).setup();
        ScooterStatusViewModel status = App.getDIComponent().gtuRepository();
        long end = System.currentTimeMillis() + 20000;
        while (status.getScooterInfo().getValue() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no status synced", status.getScooterInfo().getValue() != null);
        assertEquals(78, status.getScooterInfo().getValue().getBatteryCapacity());
    }
}
