/*
 * Drives the signed-in app against the replacement server from launch to the home feed's widget
 * tips card and taps the card's title. It then checks that the widget tutorial page shows its
 * first title, that the config no longer asks for the tips card, and that the close button returns
 * to the main page.
 */
package com.galmetia.smartclient.pages.tutorial;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.shown;
import static com.galmetia.smartclient.AppStart.viewWithText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.MainPage;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.impl.WidgetTipsCard;
import com.galmetia.smartclient.model.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** Tutorial: the home feed's widget tips card opens the widget tutorial once; close returns home. */
@RunWith(RobolectricTestRunner.class)
public class AppwidgetTutorialPageTest {

    @After
    public void stop() {
        // Runs after each test, pass or fail, so the server started for that test is stopped.
        ReplacementServer.stop();
    }

    @Test
    public void widgetTipsCardOpensTheWidgetTutorialOnce() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        MainActivity activity = AppStart.launch();
        ListView feed = AppStart.homeFeed(activity);
        AppStart.scrollToCard(feed, WidgetTipsCard.class);
        // The card is found by its title text, so it is scrolled into the list's visible rows
        // first, where ListView has views to tap.
        AppStart.tapText(feed, activity.getString(R.string.widget_new_feature_card_title));

        AppwidgetTutorialPage tutorial = find(activity, AppwidgetTutorialPage.class);
        assertTrue(shown(activity, AppwidgetTutorialPage.class));
        assertNotNull(viewWithText(tutorial.getView(), activity.getString(R.string.widget_tutorial_1_title_android)));
        // Checks the "once" part: by the time the tutorial shows, the config no longer asks for
        // the tips card.
        assertFalse(AppConfig.getInstance().isShowWidgetTipsCard());

        tutorial.getView().findViewById(R.id.close_page_button).performClick();
        // Idling the main looper runs whatever the close click queued, so the next check sees the
        // page after navigation.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, MainPage.class));
    }
}
