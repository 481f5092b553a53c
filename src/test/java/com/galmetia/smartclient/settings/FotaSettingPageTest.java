package com.galmetia.smartclient.settings;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.viewWithText;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.util.NaviUtils;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * Firmware settings as the settings page opens them: the auto-update row shows the default
 * scooter's EULA state kept by the server (1: on), and tapping it opens the EULA viewer.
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
    public void autoUpdateShowsTheServersEulaStateAndOpensTheEula() throws Exception {
        AppStart.pointAtServer();
        for (JsonElement scooter : ReplacementServer.state().getAsJsonArray("scooters")) {
            if (WebServiceTestSupport.BX_SCOOTER.toString().equals(scooter.getAsJsonObject().get("Id").getAsString())) {
                scooter.getAsJsonObject().addProperty("EulaState", 1);
            }
        }
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        openSettingsRow(activity, activity.getString(R.string.setting_fw_version_check));

        ListView settings = find(activity, FotaSettingPage.class).getView().findViewById(R.id.listview);
        String autoUpdate = activity.getString(R.string.setting_fw_auto_update);
        waitFor(() -> shown(settings, autoUpdate) != null
                && viewWithText(settings, activity.getString(R.string.auto_update_setup_on)) != null);
        row(settings, autoUpdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(activity, EulaPage.class));
    }
}
