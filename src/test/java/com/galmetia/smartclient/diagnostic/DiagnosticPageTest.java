package com.galmetia.smartclient.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;


/**
 * The diagnostics scan opened from the side menu (page 4) on the started MainActivity: the fault
 * list and the tyre pressures are read from the scooter stand-in over Bluetooth and fill the rows
 * one a second.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticPageTest extends UnlockedScooterTest {

    /** Also the tyre pressure sensors (11). */
    @Override
    protected int[] appFeatures() {
        return new int[]{11, 17, 28, 101};
    }

    @Test
    public void scanShowsTheScootersTyrePressures() {
        // the error code table as the app keeps it after its download: code 03 01 is a motor fault
        AppConfig.getInstance().setErrorsMapping("{\"Version\":\"1\",\"ErrorCodeAssetUrl\":{\"Android\":\"\"},\"ErrorCodeBehaviors\":[{\"Type\":\"0x03\",\"ErrorCode\":\"0x01\","
                + "\"Enable\":true,\"Severity\":2,\"DiagnosticsCategory\":2}]}");
        ReflectionHelpers.setStaticField(ErrorsMapping.class, "instance", null);
        scooter.warning(3, 1);
        ScooterData data = AppConfig.getInstance().getDefScooter();
        ScooterModel model = new ScooterModel();
        model.Name = "BX";
        ReflectionHelpers.setField(data, "Model", model);
        AppConfig.getInstance().setDefScooter(data);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NaviUtils.openPage(activity, 4);
        // The scan's countdown plays frame by frame: idle() would run it seconds ahead of the link's
        // timers on the same clock; await moves the clock with real time.
        await(() -> AppStart.find(activity, DiagnosticPage.class) != null);
        DiagnosticPage page = AppStart.find(activity, DiagnosticPage.class);
        FlatButton motor = page.getView().findViewById(R.id.diagnostic_motor_status);
        FlatButton lights = page.getView().findViewById(R.id.diagnostic_connector_status);
        TextView tyres = page.getView().findViewById(R.id.diagnostic_tpms_status);
        String pressures = activity.getString(R.string.diagnostic_tpms_content, "2.8", "3.0");
        await(() -> pressures.contentEquals(tyres.getText()) && motor.getTag() != null
                    && (int) lights.getTag() == FlatButton.STATUS_GOOD);
        // the fault list read over Bluetooth is cached for the web fallback
        assertNotNull(AppConfig.getInstance().getScooterFault());
        assertEquals(FlatButton.STATUS_GOOD, (int) tyres.getTag());
    }
}
