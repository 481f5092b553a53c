/*
 * Drives a signed-in app through the settings' logout row and its confirmation dialog, then checks
 * that the login page is active and shown and that no email is stored. AppStart points the app at
 * ReplacementServer and signs in before launch.
 */
package com.galmetia.smartclient.util;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertTrue;


import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.InfoDialog;
import com.galmetia.smartclient.login.LoginFragment;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.settings.FotaSettingPageTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** Logout from the settings page: confirmed, the account's data is cleared and the login page shows. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @After
    public void stop() {
        // Stopped after each test so the server does not outlive it.
        ReplacementServer.stop();
    }

    @Test
    public void logoutFromTheSettingsReturnsToTheLoginPage() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        FotaSettingPageTest.openSettingsRow(activity, activity.getString(R.string.account_setting_logout));
        // The right button of the InfoDialog that the logout row opens is the one that confirms
        // the logout.
        find(activity, InfoDialog.class).getView().findViewById(R.id.button_right).performClick();
        waitFor(() -> NaviUtils.getActivePage() instanceof LoginFragment);
        assertTrue(NaviUtils.getActivePage().getView().isShown());
        // Null and an empty string both count as a cleared email.
        assertTrue(AppConfig.getInstance().getEmail() == null || AppConfig.getInstance().getEmail().isEmpty());
    }
}
