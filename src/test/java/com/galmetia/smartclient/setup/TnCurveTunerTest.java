package com.galmetia.smartclient.setup;

import static org.junit.Assert.assertTrue;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import server.ReplacementServer;

/**
 * The efficiency-control (TN curve) tuner, KnobTunerTest's setup with its own case, the scooter
 * unlocked only once the rider is signed in; the device key that signs its packet is kept through
 * the key store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TnCurveTunerTest extends UnlockedScooterTest {

    public TnCurveTunerTest() {
        super(false, false);
    }

    /**
     * Also sound pattern (1), power regen (4), low-speed (5) and over-speed warning (7), tyre size
     * (8), auto lock (12) and efficiency control (20): all four scenes shown, so a bubble's scene index is its pager position, the one the
     * page opens for it.
     */
    @Override
    protected int[] appFeatures() {
        return new int[]{1, 4, 5, 7, 8, 12, 17, 20, 23, 28, 101};
    }

    @Before
    public void signIn() {
        signInWithBx(WebServiceTestSupport.BX_SCOOTER);
    }

    /**
     * The efficiency-control (TN curve) knob's middle position, balance (3), goes out in its own
     * timestamped packet; once the scooter takes it, the app reports the curve to the web service.
     */
    @Test
    public void tnCurveKnobWritesTheCurveAndReportsIt() {
        // The packet is signed with the device key of the first pairing's key change, which needs
        // the signed-in rider: the scooter is unlocked after the sign-in, as in the app.
        assertTrue(binder.doUnlock());
        await(() -> AppConfig.getInstance().getChangeKeyResult(WebServiceTestSupport.BX_SCOOTER) == 1);
        KnobTunerTest.turnKnob(R.id.tn_curve, 2);
        await(() -> scooter.getSetting(24) != null && scooter.getSetting(24)[0] == 3);
        await(() -> {
            for (JsonElement s : ReplacementServer.state().getAsJsonArray("scooters")) {
                JsonObject owned = s.getAsJsonObject();
                if (WebServiceTestSupport.BX_SCOOTER.toString().equalsIgnoreCase(owned.get("Id").getAsString())
                        && owned.has("Events")) {
                    return owned.getAsJsonArray("Events").get(0).getAsJsonObject().get("TN").getAsInt() == 3;
                }
            }
            return false;
        });
    }
}
