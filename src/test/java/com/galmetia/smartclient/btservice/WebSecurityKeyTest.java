package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.task.GetScooterDataTask;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

import server.ReplacementServer;

/**
 * The key the scooter shares with the web service, before any key change: the server hands it
 * sealed for the rider (the scooter data's encryptedkey, GetSecurityKey's KeyData); the phone opens
 * it and answers the locked scooter's challenge (0xB0) with it, which the stand-in checks with the
 * same key of the server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSecurityKeyTest extends UnlockedScooterTest {

    public WebSecurityKeyTest() {
        super(false, false);
    }

    private void scooterSharesTheServersKeyOf(UUID id) {
        for (JsonElement s : ReplacementServer.state().getAsJsonArray("scooters")) {
            if (id.toString().equals(s.getAsJsonObject().get("Id").getAsString())) {
                scooter.setSecurityKey(s.getAsJsonObject().get("SecurityKey").getAsString());
            }
        }
    }

    private byte[] phoneKey() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "bleHandlerThread"), "securityKey");
    }

    /**
     * First link after the sign-in (the login page stores the server's data of the scooter, the
     * pairing restarts the BLE link): the challenge is answered with the web's key; the first unlock
     * then changes the key and the scooter stays linked.
     */
    @Test
    public void firstLinkAnswersTheChallengeWithTheWebKeyThenChangesTheKey() {
        signInAsThePairedBx();
        WebServiceTestSupport.Outcome fetched = new WebServiceTestSupport.Outcome();
        new GetScooterDataTask(App.getDIComponent(), "EAA-1234", WebServiceTestSupport.BX_SCOOTER, fetched).execute();
        ScooterData data = (ScooterData) fetched.await().succeeded().data;
        data.setPlate("EAA-1234");
        AppConfig.getInstance().setDefScooter(data);
        scooterSharesTheServersKeyOf(WebServiceTestSupport.BX_SCOOTER);

        Object server = ScooterLink.ShadowLinkedGattServer.current;
        binder.notifyServer(4);
        await(() -> ScooterLink.ShadowLinkedGattServer.current != server && link.isServerUp());
        scooterLinksAgain();
        await(() -> binder.isScooterLockedConnect() && phoneKey() != null);

        link.send(scooter.challenge());
        await(() -> scooter.isPhoneVerified());

        assertTrue(binder.doUnlock());
        await(() -> AppConfig.getInstance().getChangeKeyResult(WebServiceTestSupport.BX_SCOOTER) == 1
                && binder.isScooterUnlockedConnect());
    }

    /**
     * A scooter whose key is of version 2 (the Px in the server's data), linked while the phone was
     * signed out, so the service holds no key: the home refresh downloads the key (GetSecurityKey),
     * opens it and hands it to the running link, which answers the challenge with it.
     */
    @Test
    public void homeRefreshHandsAVersion2KeyToTheLink() {
        Object bleThread = ReflectionHelpers.getField(controller.get(), "bleHandlerThread");
        assertNull(phoneKey());
        signInAsThePaired(WebServiceTestSupport.PX_SCOOTER, "EBB-5678");
        scooterSharesTheServersKeyOf(WebServiceTestSupport.PX_SCOOTER);

        launchMain();
        await(() -> phoneKey() != null);
        assertSame(bleThread, ReflectionHelpers.getField(controller.get(), "bleHandlerThread"));
        link.send(scooter.challenge());
        await(() -> scooter.isPhoneVerified());
    }
}
