package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.ScooterData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

/**
 * Link-state rules of the classic (non BLE-only) scooter: the classic state the service records on
 * connect and disconnect, as the lock and unlock paths and AppConfig read it.
 */
@RunWith(RobolectricTestRunner.class)
public class BtBleManagerTest {
    private BtBleManager manager;

    @Before
    public void setUp() {
        // The singletons outlive a test; each test starts from its own application.
        ReflectionHelpers.setStaticField(AppConfig.class, "_this", null);
        AppConfig.getInstance().init(RuntimeEnvironment.getApplication());
        ScooterData data = new ScooterData();
        data.setId(UUID.randomUUID());
        data.setBtMac("00:01:02:03:04:05");
        // App feature 14 marks a classic scooter (feature 101, the BLE-only mode, is its negation).
        ReflectionHelpers.setField(data, "AppFeatures", new byte[]{0, 1 << 6});
        AppConfig.getInstance().setDefScooter(data);
        manager = new BtBleManager();
    }

    @Test
    public void classicConnectionIsAnUnlockedConnection() {
        manager.setBtConnected();
        assertTrue(manager.isBtConnected());
        assertTrue(manager.isUnlockedConnect());
        assertTrue(AppConfig.isBluetoothNotReady());

        manager.setBtDisconnected();
        assertFalse(manager.isBtConnected());
        assertFalse(manager.isUnlockedConnect());
    }

    @Test
    public void noLinkAtAllIsDisconnected() {
        manager.setBtDisconnected();
        assertTrue(manager.isDisconnected(null));
        manager.setBtConnected();
        assertFalse(manager.isDisconnected(null));
    }
}
