/*
 * Checks the terms-and-privacy row against ReplacementServer. The app is pointed at the server,
 * signed in and launched, and the test waits until AppEulaUtil reports the downloaded EULA before
 * opening the row through FotaSettingPageTest.openSettingsRow. The WebView's last loaded URL is
 * then turned into a local path and the file is read, so the check is made on the downloaded text.
 */
package com.galmetia.smartclient.settings;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.settings.FotaSettingPageTest.openSettingsRow;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.util.AppEulaUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** The EULA viewer as the settings' terms row opens it: it shows the EULA that the start's refresh downloaded from the server. */
@RunWith(RobolectricTestRunner.class)
public class EulaPageTest {

    @After
    public void stop() {
        // Stops the server after each test so it does not outlive the test that started it.
        ReplacementServer.stop();
    }

    @Test
    public void termsRowShowsTheDownloadedEula() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        AppStart.waitFor(() -> AppEulaUtil.isDownloadedEulaExist(activity));
        openSettingsRow(activity, activity.getString(R.string.setting_terms_privacy));

        WebView eula = find(activity, EulaPage.class).getView().findViewById(R.id.title);
        String url = shadowOf(eula).getLastLoadedUrl();
        String page = new String(Files.readAllBytes(Paths.get(url.replaceFirst("^file:/+", "/"))), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Ride safely."));
    }
}
