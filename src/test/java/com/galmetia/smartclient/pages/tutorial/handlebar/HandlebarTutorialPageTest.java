package com.galmetia.smartclient.pages.tutorial.handlebar;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.viewWithText;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.MainPage;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.card.impl.HandlebarLockNewFeatureCard;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.settings.EnhancedSecurityPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * Tutorial: on a scooter whose firmware has the auto handlebar lock, the home feed's new-feature
 * card opens the handlebar-lock tutorial, which leads to the enhanced-security settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoHandlebarTutorialPageTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void newFeatureCardOpensTheTutorialWhichLeadsToTheSetting() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        // The version the Bx scooter last reported over Bluetooth: the MR6 release (1.9.104).
        FWVersionData reported = new FWVersionData();
        reported.ecu_main_ver = new byte[]{1, 9, 104};
        AppConfig.getInstance().setScooterFwVersion(reported);
        MainActivity activity = AppStart.launch();

        ListView feed = find(activity, MainPage.class).getView().findViewById(R.id.listview);
        waitFor(() -> position(feed) >= 0);
        feed.setSelection(position(feed));
        shadowOf(Looper.getMainLooper()).idle();
        feed.getChildAt(position(feed) - feed.getFirstVisiblePosition()).findViewById(R.id.card_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AutoHandlebarTutorialPage tutorial = find(activity, AutoHandlebarTutorialPage.class);
        assertTrue(shown(tutorial));
        assertNotNull(viewWithText(tutorial.getView(), activity.getString(R.string.tutorial_handlebar_lock_title_1)));
        tutorial.getView().findViewById(R.id.goto_setting_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(find(activity, EnhancedSecurityPage.class)));
    }

    private static boolean shown(Fragment page) {
        return page != null && page.isResumed() && page.getView().isShown();
    }

    private static int position(ListView feed) {
        for (int i = 0; i < feed.getCount(); i++) {
            if (feed.getItemAtPosition(i) instanceof HandlebarLockNewFeatureCard) {
                return i;
            }
        }
        return -1;
    }
}
