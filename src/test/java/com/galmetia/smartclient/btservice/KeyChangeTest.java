package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Key change at the first pairing: once the unlocked scooter reports a firmware that supports it,
 * the service asks the scooter for its numbers (0xB5), gets the new key from the web service
 * (GetKeyExt) and hands it to the scooter (0xB6); on the scooter's OK the phone keeps the same key,
 * and answers the scooter's challenges (0xB0) with it.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyChangeTest extends UnlockedScooterTest {

    public KeyChangeTest() {
        super(false, false);
    }

    private Object firstUnlock() {
        signInWithBx(WebServiceTestSupport.BX_SCOOTER);

        assertTrue(binder.doUnlock());
        await(() -> AppConfig.getInstance().getChangeKeyResult(WebServiceTestSupport.BX_SCOOTER) == 1);
        Object bleThread = ReflectionHelpers.getField(controller.get(), "bleHandlerThread");
        await(() -> ReflectionHelpers.getField(bleThread, "securityKey") != null);
        return bleThread;
    }

    @Test
    public void firstUnlockChangesTheScooterKeyAndThePhoneUsesIt() {
        Object bleThread = firstUnlock();
        assertArrayEquals(scooter.getKey(), (byte[]) ReflectionHelpers.getField(bleThread, "securityKey"));
    }

    @Test
    public void scooterChallengeIsAnsweredWithTheChangedKey() {
        firstUnlock();
        link.send(scooter.challenge());
        await(() -> scooter.isPhoneVerified());
    }
}
