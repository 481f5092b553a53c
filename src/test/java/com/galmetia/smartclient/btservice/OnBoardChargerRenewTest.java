package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/**
 * On-board charger policy renewal: a charger plugged into the locked scooter without a valid
 * policy (charger status 1) makes the service renew it: the scooter's exchange data (0xCB, in
 * packets) and random number (0xC7) are verified by the web service, whose answer goes back as the
 * validation (0xC9) and the new policy (0xCA); the scooter takes it and the app acknowledges it
 * to the server, then sees the scooter charging. A verification the server refuses leaves the
 * renewal failed, with the on-board charger warning of the refusal stored for the home card and
 * posted as a notification.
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

    /** Signed in with the seed's Bx, whose security key the stand-in holds; gives its "Obc". */
    private JsonObject signedInWithSeedKey() {
        signInWithBx(WebServiceTestSupport.BX_SCOOTER);
        JsonObject seed = seedScooter();
        scooter.setSecurityKey(seed.get("SecurityKey").getAsString());
        return seed.getAsJsonObject("Obc");
    }

    /**
     * Plugs the charger and waits for the failed renewal: the warning stored for the home card and
     * its notification (id 16) are the given ones, and no policy reached the scooter or the server.
     */
    private void assertRefusedWith(JsonObject obc, int[] warning, int message) {
        link.send(scooter.plugCharger());
        await(() -> AppConfig.getInstance().getOnboardChargingWarnings() != null
                && ObcManager.getInstance().getState() == ObcManager.ObcState.RENEW_FAIL);
        assertArrayEquals(warning, AppConfig.getInstance().getOnboardChargingWarnings());
        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notifications).getNotification(16);
        assertEquals(RuntimeEnvironment.getApplication().getString(message),
                notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, scooter.getChargerPolicyUntil());
        assertFalse(obc.has("PolicyUntil"));
    }

    @Test
    public void pluggedChargerGetsTheServersPolicy() {
        JsonObject obc = signedInWithSeedKey();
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

    /** A charger that is not the scooter's (refused with 12): the "scooter or battery missing" warning. */
    @Test
    public void foreignChargerShowsScooterOrBatteryMissing() {
        JsonObject obc = signedInWithSeedKey();
        scooter.setOnboardCharger("OBC-XXX-9999-001");
        assertRefusedWith(obc, new int[]{0xd2, 0x21}, R.string.gcmobile_user_stolen_suspended_d2);
    }

    /** A plan with no charging days left (refused with 11): the "payment due" warning. */
    @Test
    public void planWithoutChargingDaysShowsPaymentDue() {
        JsonObject obc = signedInWithSeedKey();
        obc.addProperty("PolicyDays", 0);
        scooter.setOnboardCharger(obc.get("Serial").getAsString());
        assertRefusedWith(obc, new int[]{0xd4, 0x22}, R.string.gcmobile_user_payment_overdue_suspended_d4);
    }
}
