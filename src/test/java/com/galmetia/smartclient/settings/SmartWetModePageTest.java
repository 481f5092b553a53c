package com.galmetia.smartclient.settings;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.waitFor;
import static com.galmetia.smartclient.settings.FotaSettingPageTest.openSettingsRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.model.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Smart wet mode from the settings' garage rows: turning it on asks for the location, and once the
 * system grants it the mode is on; the provider page lists the server's weather providers and a tap
 * chooses one; the option page stores the reminder choice. The row shows only for a firmware with
 * smart wet mode: the app records the version
 * from the scooter's info reply (type 3), which it asks for once the unlocked scooter reports in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartWetModePageTest extends UnlockedScooterTest {

    /** Also smart wet mode (27). */
    @Override
    protected int[] appFeatures() {
        return new int[]{17, 23, 27, 28, 101};
    }

    @Test
    public void grantedLocationTurnsItOnAndAProviderIsChosen() throws Exception {
        await(() -> AppConfig.getInstance().getScooterFwVersion() != null);
        // Signed in with the stand-in as this phone's paired Bx: for another pairing (the seed's Bx
        // is paired elsewhere, at another address) the home refresh clears the pairing data, the
        // recorded firmware version with it, and the row is gone if settings open after that.
        signInAsThePairedBx();
        MainActivity activity = launchMain();
        shadowOf(Looper.getMainLooper()).idle();
        openSettingsRow(activity, activity.getString(R.string.settings_smart_wet_mode_title));

        View page = find(activity, SmartWetModePage.class).getView();
        page.findViewById(R.id.smart_wet_checkbox_layout).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The system's answer: granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1010, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(AppConfig.getInstance().isSmartWetModeEnable());

        waitFor(() -> AppConfig.getInstance().getSmartWetModeProviderList() != null
                && !AppConfig.getInstance().getSmartWetModeProviderList().isEmpty());
        page.findViewById(R.id.wet_mode_proivder_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView providers = find(activity, SmartWetModeProviderListPage.class).getView().findViewById(R.id.smart_wet_opt_list);
        assertEquals(2, providers.getAdapter().getCount());
        providers.performItemClick(null, 1, 1);
        assertEquals(2, AppConfig.getInstance().getSmartWetModeProvider());

        // The reminder option: "never" stores option 1.
        page.findViewById(R.id.wet_mode_auto_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = find(activity, SmartWetModeOptionPage.class).getView().findViewById(R.id.smart_wet_opt_list);
        options.performItemClick(null, 1, 1);
        assertEquals(1, AppConfig.getInstance().getSmartWetModeOption());
    }
}
