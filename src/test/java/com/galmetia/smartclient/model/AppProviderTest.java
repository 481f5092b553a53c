/*
 * Calls the app's content provider through a ContentResolver, as the scooter service would, using
 * call with a method name and reading the result Bundle. setUp clears the AppConfig singleton and
 * initialises it on this test's application before registering the provider under its authority,
 * so each test sees only the config it sets itself. In the Bundle, result is false when the
 * requested value is absent, and data carries the value.
 */
package com.galmetia.smartclient.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.os.Bundle;

import com.galmetia.smartclient.webapi.model.ScooterData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

/**
 * The app's content provider as the scooter service reaches it: the default scooter's address
 * for the link, and the fault list it stores after reading it from the scooter.
 */
@RunWith(RobolectricTestRunner.class)
public class AppProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The singletons outlive a test; each test starts from its own application.
        ReflectionHelpers.setStaticField(AppConfig.class, "_this", null);
        // init must follow the reset, since getInstance then builds a fresh config that has to be
        // bound to the current application.
        AppConfig.getInstance().init(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(AppProvider.class, "com.galmetia.smartclient");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void defaultScooterMacOnlyWithADefaultScooter() {
        // With no default scooter set, the call still returns a Bundle, only with result false.
        Bundle none = resolver.call(SmartClientContract.CONTENT_URI, "method_get_default_scooter_mac", null, null);
        assertFalse(none.getBoolean("result"));

        ScooterData data = new ScooterData();
        data.setId(UUID.randomUUID());
        // Only the Bluetooth address is checked, so the scooter's id is random.
        data.setBtMac("AA:BB:CC:00:11:22");
        AppConfig.getInstance().setDefScooter(data);
        Bundle found = resolver.call(SmartClientContract.CONTENT_URI, "method_get_default_scooter_mac", null, null);
        assertTrue(found.getBoolean("result"));
        assertEquals("AA:BB:CC:00:11:22", found.getString("data"));
    }

    @Test
    public void faultPreferenceIsStoredAsGiven() {
        // The argument string is stored verbatim, so the nested JSON array comes back character
        // for character.
        Bundle result = resolver.call(SmartClientContract.CONTENT_URI, "method_set_fault_preference", "[[\"x\"]]", null);
        assertTrue(result.getBoolean("result"));
        assertEquals("[[\"x\"]]", AppConfig.getInstance().getScooterFault());
    }
}
