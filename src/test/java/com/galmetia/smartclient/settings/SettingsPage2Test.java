/*
 * Each test launches MainActivity with a default scooter that has a random id and a fixed
 * Bluetooth address. It then calls one navigation method and checks through shown that the
 * expected page is resumed and visible on screen.
 */
package com.galmetia.smartclient.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.setup.SetupPage;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.webapi.model.ScooterData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * The settings, enhanced-security and customize pages as the navigation opens them on the started
 * MainActivity, with the app's scooter service bound.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPage2Test {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        ScooterData scooter = new ScooterData();
        scooter.setId(UUID.randomUUID());
        scooter.setBtMac("00:01:02:03:04:08");
        // The scooter is stored in AppConfig before launch so the activity starts with a default
        // scooter; the random UUID gives each test its own id.
        AppConfig.getInstance().setDefScooter(scooter);
        activity = AppStart.launch();
    }

    /**
     * Drains the main looper so the pending transaction commits, then returns the first fragment
     * of the given type after asserting it is resumed and its view shown. If none matches, it
     * fails with the type's simple name.
     */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                assertTrue(fragment.isResumed());
                assertTrue(fragment.getView().isShown());
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not on the page stack");
    }

    @Test
    public void settingsPageOpens() {
        // The look and the bar check below both rely on shown idling the looper first.
        NaviUtils.openSettings(activity);
        assertNotNull(shown(activity, SettingsPage2.class));
        // The bar's content paints no colour of its own over the one the page gives the bar.
        assertNull(((ViewGroup) activity.findViewById(R.id.action_bar)).getChildAt(0).getBackground());
    }

    @Test
    public void enhancedSecurityPageOpens() {
        NaviUtils.openEnhancedSecurity(activity, true);
        assertNotNull(shown(activity, EnhancedSecurityPage.class));
    }

    @Test
    public void customizePageOpens() {
        // openProximitySetup leads to SetupPage, so the customize page is checked under that type.
        NaviUtils.openProximitySetup(activity);
        assertNotNull(shown(activity, SetupPage.class));
    }
}
