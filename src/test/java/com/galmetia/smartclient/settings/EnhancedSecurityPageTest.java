/*
 * Drives the handlebar-lock toggle on a Robolectric MainActivity. The navigation call opens the
 * page, and the main looper is drained so the fragment transaction commits. The page and then the
 * confirmation dialog are found by scanning the fragment manager, and the enable button is
 * clicked. The result is checked in the app's config and in the setting held by the inherited
 * scooter object, after await lets the asynchronous write finish.
 */
package com.galmetia.smartclient.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.control.InfoDialog;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The enhanced-security page's handlebar-lock toggle as the app runs it: the page opened through
 * the navigation on the started MainActivity, the row clicked and the dialog confirmed, and the
 * setting (type 134) reaching the scooter stand-in through ScooterServiceBinder.
 */
@RunWith(RobolectricTestRunner.class)
public class EnhancedSecurityPageTest extends UnlockedScooterTest {
    @Test
    public void handlebarLockToggleReachesTheScooter() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NaviUtils.openEnhancedSecurity(activity, true);
        // Fragment transactions are posted to the main looper; without idling, getFragments would
        // not yet hold EnhancedSecurityPage and page would stay null.
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The loop keeps the last match in getFragments order, so the latest-added instance
            // wins if several are present.
            if (fragment instanceof EnhancedSecurityPage) page = fragment.getView();
        }
        AppStart.tapText(page, activity.getString(R.string.settings_handlebar_lock_button));
        InfoDialog dialog = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InfoDialog) dialog = (InfoDialog) fragment;
        }
        AppStart.viewWithText(dialog.getView(), activity.getString(R.string.settings_dialog_enable_button)).performClick();

        // await polls until the config reads 1; checking setting 134 straight after the click
        // would race the toggle's asynchronous path.
        await(() -> AppConfig.getInstance().getSpecificHandleLock() == 1);
        assertArrayEquals(new byte[]{1}, scooter.getSetting(134));
        assertEquals(1, AppConfig.getInstance().getSpecificHandleLock());
    }
}
