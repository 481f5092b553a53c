/*
 * Opens the garage row by the default scooter's plate and waits for the list adapter to hold both
 * of the server's scooters. It then clicks the one with the other plate. Finally, it waits until
 * AppConfig's default scooter has that id and the select page is no longer the active page.
 */
package com.galmetia.smartclient.settings;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.waitFor;
import static com.galmetia.smartclient.settings.FotaSettingPageTest.openSettingsRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.ListView;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.webapi.model.PlateData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * Selecting the default scooter from the settings' garage row: the page lists the account's
 * scooters from the server, and tapping the other one makes it the default with its server data.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectScooterPageTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void tappingAnotherScooterMakesItTheDefault() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        // Bluetooth is enabled on the shadow adapter before launch, so the app starts with it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity activity = AppStart.launch();
        openSettingsRow(activity, "EAA-1234");

        ListView scooters = find(activity, SelectScooterPage.class).getView().findViewById(R.id.select_scooter_list2);
        // The adapter is set only after the server replies, so both the null check and the count
        // of two are polled.
        waitFor(() -> scooters.getAdapter() != null && scooters.getAdapter().getCount() == 2);
        int other = 0;
        while (!"EBB-5678".equals(((PlateData) scooters.getAdapter().getItem(other)).Plate)) other++;
        // No row view is passed; the found index serves as both position and id.
        scooters.performItemClick(null, other, other);
        waitFor(() -> WebServiceTestSupport.PX_SCOOTER.equals(AppConfig.getInstance().getDefScooter().getId())
                && !(NaviUtils.getActivePage() instanceof SelectScooterPage));
        assertEquals("EBB-5678", AppConfig.getInstance().getDefScooter().getPlate());
    }
}
