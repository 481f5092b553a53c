package com.galmetia.smartclient.util;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.viewWithText;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.InfoDialog;
import com.galmetia.smartclient.login.LoginFragment;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.settings.SettingsPage2;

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
        ReplacementServer.stop();
    }

    @Test
    public void logoutFromTheSettingsReturnsToTheLoginPage() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        NaviUtils.openSettings(activity);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find(activity, SettingsPage2.class).getView().findViewById(R.id.listview);
        String logout = activity.getString(R.string.account_setting_logout);
        View row = null;
        for (int i = 0; row == null && i < list.getCount(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            row = viewWithText(list, logout);
        }
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        find(activity, InfoDialog.class).getView().findViewById(R.id.button_right).performClick();
        waitFor(() -> NaviUtils.getActivePage() instanceof LoginFragment);
        assertTrue(NaviUtils.getActivePage().getView().isShown());
        assertTrue(AppConfig.getInstance().getEmail2() == null || AppConfig.getInstance().getEmail2().isEmpty());
    }
}
