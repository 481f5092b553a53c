/*
 * Launches the signed-in app with the landing intro marked unseen and checks that the intro page
 * shows its title and marks itself seen in the config. It then taps the intro's let's-go button
 * and checks that the settings page follows.
 */
package com.galmetia.smartclient.pages.tutorial;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.shown;
import static com.galmetia.smartclient.AppStart.viewWithText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.settings.SettingsPage2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** Tutorial: the landing intro shows on the first home page and leads to the settings. */
@RunWith(RobolectricTestRunner.class)
public class LandingPageIntroTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void firstHomePageShowsTheIntroWhichLeadsToSettings() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        // Cleared before launch so the first home page has the intro to show.
        AppConfig.getInstance().setLandingPageIntroShown(false);
        MainActivity activity = AppStart.launch();

        LandingPageIntro intro = find(activity, LandingPageIntro.class);
        assertTrue(shown(activity, LandingPageIntro.class));
        assertNotNull(viewWithText(intro.getView(), activity.getString(R.string.iq_connect_landing_introduction_title)));
        // The seen flag is already set while the intro is up, not only when the intro is left.
        assertTrue(AppConfig.getInstance().isLandPageIntroShown());

        viewWithText(intro.getView(), activity.getString(R.string.general_lets_go_button)).performClick();
        // Lets the navigation queued by the button run before the settings check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, SettingsPage2.class));
    }
}
