/*
 * Sets up the server and signed-in account, clears the data-collection agreement and gives the
 * package a version name, all before launch. It then opens the version row and works the page's
 * list. Scrolling and row lookup come from FotaSettingPageTest's shared helpers.
 */
package com.galmetia.smartclient.settings;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.settings.FotaSettingPageTest.openSettingsRow;
import static com.galmetia.smartclient.settings.FotaSettingPageTest.row;
import static com.galmetia.smartclient.settings.FotaSettingPageTest.shown;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.InfoDialog;
import com.galmetia.smartclient.model.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/**
 * The version page as the settings' version row opens it: it shows the app's version, and
 * accepting the data-collection request turns data collection on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void versionShowsAndDataCollectionIsAccepted() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        // Starting from false means the final assertion shows the dialog turned the flag on,
        // rather than it having been set already.
        AppConfig.getInstance().setAgreeFetchData(false);
        // The installed package's version, as the device reports it (the manifest names none).
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "5.12.0";
        MainActivity activity = AppStart.launch();
        openSettingsRow(activity, activity.getString(R.string.setting_version));

        ListView page = find(activity, SettingsPage.class).getView().findViewById(R.id.listview);
        // shown scrolls the list one position at a time until a view with the text exists, since a
        // ListView only inflates the rows it shows.
        assertNotNull(shown(page, "5.12.0"));
        // row climbs from the label to its nearest ancestor with a click listener, the view whose
        // click the page handles.
        row(page, activity.getString(R.string.settings_enable_fetching_data)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper is idled after each click so the dialog's appearance and its button's
        // effect are both processed before the assertion.
        find(activity, InfoDialog.class).getView().findViewById(R.id.button_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppConfig.getInstance().isAgreeFetchData());
    }
}
