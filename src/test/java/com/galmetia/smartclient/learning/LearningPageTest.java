package com.galmetia.smartclient.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.MainPage;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterBTService;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.card.impl.LearningNotificationCard;
import com.galmetia.smartclient.model.AppProvider;
import com.galmetia.smartclient.util.NaviUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import server.ReplacementServer;

/**
 * A learning code from the scooter becomes a learning card on the home feed; tapping it opens the
 * learning page with the error table's text, and its dismiss button closes the page again. A
 * code that asks for it also posts a phone notification that opens the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearningPageTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void learningCardOpensItsPageAndDismissClosesIt() throws Exception {
        AppStart.pointAtServer();
        // this learning code asks for the phone's notification too
        ReplacementServer.state().getAsJsonArray("errorCodes").get(2).getAsJsonObject()
                .addProperty("TriggerOSNotification", true);
        AppStart.signedIn();
        Robolectric.setupContentProvider(AppProvider.class, "com.galmetia.smartclient");
        MainActivity activity = AppStart.launch();
        ScooterBTService service = AppStart.bindScooterService();
        ListView feed = AppStart.homeFeed(activity);
        AppStart.waitFor(() -> ErrorsMapping.getInstance().isLearningCodeInt(4, 3));
        WebServiceTestSupport.offMainThread(() -> {
            service.handlePacket(168, 0, new byte[]{1, 4, 3}, false);
            return null;
        });
        // As the home page's receivers ask for a refresh.
        ReflectionHelpers.callInstanceMethod(NaviUtils.getActivePage(), "showCard",
                ReflectionHelpers.ClassParameter.from(Class.class, null),
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        int position = AppStart.scrollToCard(feed, LearningNotificationCard.class);
        Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2);
        assertEquals(ErrorsMapping.getInstance().getErrorItemByCode(4, 3).getDescription(),
                posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        feed.getChildAt(position - feed.getFirstVisiblePosition()).findViewById(R.id.learning_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppStart.shown(activity, LearningPage.class));
        LearningPage page = AppStart.find(activity, LearningPage.class);
        assertEquals(ErrorsMapping.getInstance().getErrorItemByCode(4, 3).getDescription(),
                ((TextView) page.getView().findViewById(R.id.title)).getText().toString());

        page.getView().findViewById(R.id.learning_dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppStart.shown(activity, LearningPage.class));
        assertTrue(AppStart.shown(activity, MainPage.class));
    }
}
