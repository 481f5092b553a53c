package com.galmetia.smartclient.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.AppProvider;
import com.galmetia.smartclient.util.NaviUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * The diagnostics scan with no scooter linked over Bluetooth: the fault list comes from the web
 * service (the scooter's stored motor fault 03 01), and the scan marks the motor row.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticWebFallbackTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void withoutBluetoothTheScanShowsTheFaultsTheServerHolds() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        Robolectric.setupContentProvider(AppProvider.class, "com.galmetia.smartclient");
        MainActivity activity = AppStart.launch();
        AppStart.waitFor(() -> ErrorsMapping.getInstance().getErrorItemByCode(3, 1) != null);

        NaviUtils.openPage(activity, 4);
        shadowOf(Looper.getMainLooper()).idle();
        DiagnosticPage page = AppStart.find(activity, DiagnosticPage.class);
        FlatButton motor = page.getView().findViewById(R.id.diagnostic_motor_status);
        FlatButton lights = page.getView().findViewById(R.id.diagnostic_lighting_status);
        AppStart.waitFor(() -> motor.getTag() != null && lights.getTag() != null);
        assertEquals(FlatButton.STATUS_ERROR, (int) motor.getTag());
        assertEquals(FlatButton.STATUS_GOOD, (int) lights.getTag());
    }
}
