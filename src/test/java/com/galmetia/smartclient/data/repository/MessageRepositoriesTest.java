package com.galmetia.smartclient.data.repository;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The message centre's two repositories fetch under one task id (1014); the new-message bell
 * refreshes both at once, and each must still get its list (here: no rider signed in, so each
 * falls back to its built-in list).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRepositoriesTest {

    @Test
    public void bothTabsRefreshedAtOnceGetTheirLists() throws Exception {
        MessageServiceRepository service = new MessageServiceRepository();
        MessageScooterRepository scooter = new MessageScooterRepository();
        Thread serviceFetch = new Thread(() -> service.updateMessageList(true, null));
        Thread scooterFetch = new Thread(() -> scooter.updateMessageList(true, null));
        serviceFetch.setDaemon(true);
        scooterFetch.setDaemon(true);
        serviceFetch.start();
        scooterFetch.start();
        long end = System.currentTimeMillis() + 20000;
        while ((serviceFetch.isAlive() || scooterFetch.isAlive()) && System.currentTimeMillis() < end) {
            // task results reach their callbacks on the main thread
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(serviceFetch.isAlive());
        assertFalse(scooterFetch.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(service.getMessageList().getValue());
        assertNotNull(scooter.getMessageList().getValue());
    }
}
