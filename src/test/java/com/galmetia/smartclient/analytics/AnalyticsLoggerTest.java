package com.galmetia.smartclient.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.google.android.gms.measurement.AppMeasurement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/** Analytics events reach Firebase Analytics (the in-app measurement hands each logged event to its listeners). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void aRefusedAccountIsLoggedAsALogoutWithItsReason() throws Exception {
        // normal permissions, granted at install on a device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        WebServiceTestSupport.pointAppAtServer();
        List<String> events = new CopyOnWriteArrayList<>();
        AppMeasurement.getInstance(RuntimeEnvironment.getApplication()).registerOnMeasurementEventListener(
                (origin, name, params, timestamp) -> events.add(name + " " + params.getString("due_to")));

        // the web client's rule for a refused account (code 9) logs the logout's reason
        WebServiceTestSupport.webApi().isRetryableCode(9);
        AppStart.waitFor(() -> events.contains("app_logout user_forbidden"));
    }
}
