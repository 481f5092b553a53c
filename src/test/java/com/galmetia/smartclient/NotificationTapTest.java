/*
 * Checks the tap of a plan notification. A push message is fed straight to the registered
 * messaging service, and the notification posted under id 12 is found. Its content intent is then
 * replayed as an activity start, which must show the profile page. The replacement server is
 * stopped after the test.
 */
package com.galmetia.smartclient;

import static com.galmetia.smartclient.AppStart.shown;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.message.fcm.GoogleFirebaseMessagingService;
import com.galmetia.smartclient.message.fcm.GoogleFirebaseMessagingServiceTest;
import com.galmetia.smartclient.myprofile.MyProfileFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/**
 * A notification's tap: the plan push (type 6, page "MyPlan") posts a notification whose tap starts
 * MainActivity on its page extra (switchPage 1), which opens the rider's account page.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void planNotificationOpensMyAccount() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        Application app = RuntimeEnvironment.getApplication();
        GoogleFirebaseMessagingService service = GoogleFirebaseMessagingServiceTest.registeredService();
        Bundle bundle = new Bundle();
        // The payload sits as JSON under the bundle's notification key. Type 6 with page MyPlan is
        // the plan push, tied to the signed-in account's scooter id.
        bundle.putString("notification", "{\"ScooterId\":\"" + WebServiceTestSupport.BX_SCOOTER
                + "\",\"NotificationType\":6,\"Data\":{\"Title\":\"Plan\",\"Message\":\"renewed\",\"Page\":\"MyPlan\"}}");
        // The service is called directly with the bundle, so no real push delivery is involved.
        service.onMessageReceived(new RemoteMessage(bundle));
        // Runs any posting queued on the main looper before the active notifications are read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent tap = null;
        for (StatusBarNotification posted : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getActiveNotifications()) {
            // Id 12 marks the plan notification. If none matches, tap stays null.
            if (posted.getId() == 12) {
                // The saved intent inside the PendingIntent is what a tap would start.
                tap = shadowOf(posted.getNotification().contentIntent).getSavedIntent();
            }
        }
        // The activity is started from that intent, so its page extra is read as on a real tap.
        MainActivity activity = (MainActivity) AppStart.start(tap).get();
        assertTrue(shown(activity, MyProfileFragment.class));
    }
}
