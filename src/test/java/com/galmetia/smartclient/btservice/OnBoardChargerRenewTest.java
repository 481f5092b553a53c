package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * On-board charger policy renewal: a charger plugged into the locked scooter without a valid
 * policy (charger status 1) makes the service renew it: the scooter's exchange data (0xCB, in
 * packets) and random number (0xC7) are verified by the web service, whose answer goes back as the
 * validation (0xC9) and the new policy (0xCA); the scooter takes it and the app acknowledges it
 * to the server, then sees the scooter charging.
 */
@RunWith(RobolectricTestRunner.class)
public class OnBoardChargerRenewTest extends UnlockedScooterTest {

    public OnBoardChargerRenewTest() {
        super(false, false);
    }

    private static JsonObject seedScooter() {
        for (JsonElement s : ReplacementServer.state().getAsJsonArray("scooters")) {
            if (WebServiceTestSupport.BX_SCOOTER.toString().equals(s.getAsJsonObject().get("Id").getAsString())) {
                return s.getAsJsonObject();
            }
        }
        throw new AssertionError("no seed scooter");
    }

    @Test
    public void pluggedChargerGetsTheServersPolicy() {
        signInWithBx(WebServiceTestSupport.BX_SCOOTER);
        JsonObject seed = seedScooter();
        JsonObject obc = seed.getAsJsonObject("Obc");
        scooter.setSecurityKey(seed.get("SecurityKey").getAsString());
        scooter.setOnboardCharger(obc.get("Serial").getAsString());
        long start = System.currentTimeMillis() / 1000;

        link.send(scooter.plugCharger());
        await(() -> scooter.getChargerPolicyUntil() != 0);
        long days = (scooter.getChargerPolicyUntil() - start + 3600) / 86400;
        assertEquals(obc.get("PolicyDays").getAsLong(), days);
        // The app acknowledged the charging id: the server keeps the policy the scooter took.
        await(() -> obc.has("PolicyUntil"));
        assertEquals(scooter.getChargerPolicyUntil(), obc.get("PolicyUntil").getAsLong());
        await(() -> ObcManager.getInstance().getState() == ObcManager.ObcState.CHARGING);
        assertTrue(ObcManager.getInstance().getChargerInfo().chargingStatus == 1);
    }
}
