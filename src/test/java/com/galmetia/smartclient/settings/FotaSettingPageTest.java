package com.galmetia.smartclient.settings;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.viewWithText;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.util.NaviUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.ReplacementServer;

/**
 * Firmware settings as the settings page opens them: the auto-update row shows the default
 * scooter's EULA state kept by the server (0: off), and tapping it opens the firmware agreement
 * page, where turning automatic update on records the accepted EULA (1) on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FotaSettingPageTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    /** The list scrolled until a row shows the text; that text view, or null. */
    static View shown(ListView list, String text) {
        for (int i = 0; viewWithText(list, text) == null && i < list.getCount(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return viewWithText(list, text);
    }

    /** The clickable row that holds the text. */
    static View row(View view, String text) {
        View row = viewWithText(view, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Opens the settings from the started MainActivity and taps the row that shows the text. */
    public static void openSettingsRow(MainActivity activity, String text) {
        NaviUtils.openSettings(activity);
        shadowOf(Looper.getMainLooper()).idle();
        ListView settings = find(activity, SettingsPage2.class).getView().findViewById(R.id.listview);
        shown(settings, text);
        row(settings, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void autoUpdateShowsTheServersEulaStateAndTurningItOnRecordsIt() throws Exception {
        AppStart.pointAtServer();
        JsonObject bx = null;
        for (JsonElement scooter : ReplacementServer.state().getAsJsonArray("scooters")) {
            if (WebServiceTestSupport.BX_SCOOTER.toString().equals(scooter.getAsJsonObject().get("Id").getAsString())) {
                bx = scooter.getAsJsonObject();
            }
        }
        bx.addProperty("EulaState", 0);
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        openSettingsRow(activity, activity.getString(R.string.setting_fw_version_check));

        ListView settings = find(activity, FotaSettingPage.class).getView().findViewById(R.id.listview);
        String autoUpdate = activity.getString(R.string.setting_fw_auto_update);
        waitFor(() -> shown(settings, autoUpdate) != null
                && viewWithText(settings, activity.getString(R.string.auto_update_setup_off)) != null);
        // The row's label has room beside its state.
        assertTrue(viewWithText(settings, autoUpdate).getWidth() > 0);
        row(settings, autoUpdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The firmware agreement page: its switch, off, leads to the agreement, whose acceptance the
        // server records.
        FotaAutoUpdatePage agreement = find(activity, FotaAutoUpdatePage.class);
        waitFor(() -> ReflectionHelpers.getField(agreement, "loadingDialog") == null);
        row(agreement.getView().findViewById(R.id.listview), autoUpdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Fragment) NaviUtils.getActivePage()).getView().findViewById(R.id.fota_scooter_eula_btn_accept).performClick();
        JsonObject recorded = bx;
        waitFor(() -> recorded.get("EulaState").getAsInt() == 1);
    }
}
