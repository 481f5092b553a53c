package com.galmetia.smartclient.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.uilibgtc.view.component.TrunkItemView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

/**
 * The IQ tab's trunk control over the cloud asks for a confirmation first. With the app's Face ID
 * setting on, the phone's biometric or screen-lock check follows (or, on a phone that can check
 * neither, a dialog says so) and nothing is sent; with the setting off the trunk opens through the
 * telematics API.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingBiometricCheckTest {

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void trunkOverTheCloudIsSentOnlyOnceConfirmedAndChecked() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        AppConfig.getInstance().setForceAppFeatureGtu(true);
        AppConfig.getInstance().setFaceIdEnable(true);
        MainActivity activity = AppStart.launch();
        View trunk = AppStart.openIqTabControl(activity, TrunkItemView.class);
        JsonObject gtu = ReplacementServer.state().getAsJsonArray("scooters").get(0).getAsJsonObject().getAsJsonObject("Gtu");

        // Face ID on: the phone's own check comes first; nothing is sent before it passes
        trunk.performClick();
        confirm();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
        // a phone that can check neither a biometric nor a screen lock: the rider is told so
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        trunk.performClick();
        confirm();
        assertNotNull(AppStart.viewWithText(activity.getSupportFragmentManager().findFragmentByTag("Dialog").getView(),
                activity.getString(R.string.iq_connect_remote_control_android_biometrics_failed_dialog)));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, gtu.get("GtuTrunkState").getAsInt());

        AppConfig.getInstance().setFaceIdEnable(false);
        trunk.performClick();
        confirm();
        AppStart.waitFor(() -> gtu.get("GtuTrunkState").getAsInt() == 1);
    }

    /** Taps the confirm button of the remote-operation sheet that shows. */
    private static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.remote_operation_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
