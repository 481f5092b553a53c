/*
 * Tests the on-sale activity as reached from its notification. The helper feeds a type 3 message
 * to the messaging service, finds the notification posted under id 5 and returns its tap intent.
 * The test builds OnSaleActivity from such an intent twice. With a page link, the link loads in
 * the visible web view. With a link to a .png, the picture view shows and the web view is gone.
 * Tapping the picture starts MainActivity with switchPage 0 and finishes the on-sale page.
 */
package com.galmetia.smartclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.webkit.WebView;

import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.message.fcm.GoogleFirebaseMessagingService;
import com.galmetia.smartclient.message.fcm.GoogleFirebaseMessagingServiceTest;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/**
 * The on-sale page as an "on sale" push (type 3) opens it from its notification: a page link shows
 * in the web view; a picture link shows as a picture, and tapping it opens the app's home page.
 */
@RunWith(RobolectricTestRunner.class)
public class OnSaleActivityTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    /** The on-sale notification's tap, as a push for the default scooter posts it. */
    private static Intent pushed(GoogleFirebaseMessagingService service, String url) {
        // The URL is spliced into the JSON text unescaped, so it must hold no quote or backslash.
        Bundle bundle = new Bundle();
        bundle.putString("notification", "{\"ScooterId\":\"" + WebServiceTestSupport.BX_SCOOTER
                + "\",\"NotificationType\":3,\"Data\":{\"Url\":\"" + url + "\",\"Message\":\"Spring sale\"}}");
        service.onMessageReceived(new RemoteMessage(bundle));
        // Runs any posting queued on the main looper before the active notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            // Id 5 marks the on-sale notification. Its saved intent is the activity start a tap
            // would give.
            if (posted.getId() == 5) {
                return shadowOf(posted.getNotification().contentIntent).getSavedIntent();
            }
        }
        // Reached when nothing was posted under id 5, so a missing notification fails here rather
        // than later as a null intent.
        throw new AssertionError("no on-sale notification");
    }

    @Test
    public void pushedSaleOpensThePageAndItsPictureTheApp() throws Exception {
        WebServiceTestSupport.pointAppAtServer();
        // The signed-in email and a default scooter with the BX_SCOOTER id are set by hand,
        // matching the ScooterId the helper puts in each message.
        AppConfig.getInstance().setEmail(WebServiceTestSupport.EMAIL);
        ScooterData scooter = new ScooterData();
        scooter.setId(WebServiceTestSupport.BX_SCOOTER);
        AppConfig.getInstance().setDefScooter(scooter);
        Application app = RuntimeEnvironment.getApplication();
        GoogleFirebaseMessagingService service = GoogleFirebaseMessagingServiceTest.registeredService();

        OnSaleActivity page = Robolectric.buildActivity(OnSaleActivity.class,
                pushed(service, "https://shop.example/sale")).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // ShadowWebView records the last URL given to loadUrl, which must equal the pushed link
        // unchanged.
        assertEquals("https://shop.example/sale", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());

        OnSaleActivity picture = Robolectric.buildActivity(OnSaleActivity.class,
                pushed(service, "https://shop.example/sale.png")).setup().get();
        View image = picture.findViewById(R.id.content);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, picture.findViewById(R.id.webview).getVisibility());
        image.performClick();
        // Pops the activity start queued by the click.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home page is asked for through the switchPage extra; -1 would mean the extra is
        // missing.
        assertEquals(0, home.getIntExtra("switchPage", -1));
        assertTrue(picture.isFinishing());
    }
}
