package com.galmetia.smartclient.pages.tutorial.handlebar;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.shown;
import static com.galmetia.smartclient.AppStart.viewWithText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.card.impl.DualModeHandlebarLockNewFeatureCard;
import com.galmetia.smartclient.card.impl.HandlebarLockNewFeatureCard;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.settings.EnhancedSecurityPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * Tutorials: on a scooter whose firmware has the auto handlebar lock, or the enhanced (dual-method)
 * one, the home feed's new-feature card opens that handlebar-lock tutorial, which leads to the
 * enhanced-security settings.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlebarTutorialPageTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void autoLockCardOpensTheTutorialWhichLeadsToTheSetting() throws Exception {
        // The version the Bx scooter last reported over Bluetooth: the MR6 release (1.9.104).
        tutorialLeadsToTheSetting(new byte[]{1, 9, 104}, HandlebarLockNewFeatureCard.class,
                AutoHandlebarTutorialPage.class, R.string.tutorial_handlebar_lock_title_1);
    }

    @Test
    public void dualMethodLockCardOpensTheTutorialWhichLeadsToTheSetting() throws Exception {
        // The version the Bx scooter last reported over Bluetooth: the MR6.5 release (1.10.0).
        tutorialLeadsToTheSetting(new byte[]{1, 10, 0}, DualModeHandlebarLockNewFeatureCard.class,
                DualMethodHandlebarTutorialPage.class, R.string.tutorial_enhanced_handlebar_lock_title_1);
    }

    private static void tutorialLeadsToTheSetting(byte[] firmware, Class<?> card,
            Class<? extends Fragment> tutorialPage, int title) throws Exception {
        // Fresh server state, and the app's settings bound to this test's application.
        WebServiceTestSupport.pointAppAtServer();
        AppStart.signedIn();
        FWVersionData reported = new FWVersionData();
        reported.ecu_main_ver = firmware;
        AppConfig.getInstance().setScooterFwVersion(reported);
        MainActivity activity = AppStart.launch();

        ListView feed = AppStart.homeFeed(activity);
        AppStart.scrollToCard(feed, card);
        int position = AppStart.cardPosition(feed, card);
        feed.getChildAt(position - feed.getFirstVisiblePosition()).findViewById(R.id.card_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment tutorial = find(activity, tutorialPage);
        assertTrue(shown(activity, tutorialPage));
        assertNotNull(viewWithText(tutorial.getView(), activity.getString(title)));
        tutorial.getView().findViewById(R.id.goto_setting_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, EnhancedSecurityPage.class));
    }
}
