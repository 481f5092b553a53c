/*
 * Writes the developer file before launch so the settings list holds the debug row, then opens
 * that row by its fixed label. It checks that one toggle inverts its AppConfig flag, whatever the
 * flag's starting value.
 */
package com.galmetia.smartclient.settings;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.shown;
import static com.galmetia.smartclient.settings.FotaSettingPageTest.openSettingsRow;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.dev.DevDataProviderTest;
import com.galmetia.smartclient.model.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * The debug page as the settings' DEV rows open it: the rows show when the developer file on
 * external storage enables debugging; the page's toggles flip their stored flags.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupDebugPageTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void devRowOpensTheDebugPage() throws Exception {
        // Written before launch, so the file is in place when the app starts and builds its
        // settings rows.
        DevDataProviderTest.writeDeveloperFile("{\"EnableDebug\":true}");
        AppStart.pointAtServer();
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        openSettingsRow(activity, "Setup debug");
        assertTrue(shown(activity, SetupDebugPage.class));

        // The starting value is read rather than assumed, so assertNotEquals proves a flip in
        // either direction: true to false or false to true.
        boolean mountMode = AppConfig.getInstance().isShowMountModeData();
        find(activity, SetupDebugPage.class).getView().findViewById(R.id.btn_show_mount_mode_data).performClick();
        assertNotEquals(mountMode, AppConfig.getInstance().isShowMountModeData());
    }
}
