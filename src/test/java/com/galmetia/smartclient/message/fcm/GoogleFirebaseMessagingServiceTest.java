/*
 * Drives the app's push handling under Robolectric. setUp points the app at the replacement web
 * service, resets the notification helper, puts BX_SCOOTER in AppConfig as the default scooter and
 * builds whichever service the manifest resolves for MESSAGING_EVENT. Each test feeds payloads
 * through push, which wraps them as the JSON "notification" extra of a RemoteMessage and idles the
 * main looper; it then reads the results back by notification id through posted. Taps are replayed
 * from the intents saved inside the notifications' PendingIntents.
 */
package com.galmetia.smartclient.message.fcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.OnSaleActivity;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.noti.ReserveBattNotiWorker;
import com.galmetia.smartclient.notify.NotificationHelper;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.google.firebase.messaging.RemoteMessage;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pushes delivered to the messaging service that the manifest registers for MESSAGING_EVENT, the
 * notifications they post, the notification tap through OpenUrlActivity, and the token
 * registration with the replacement web service.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleFirebaseMessagingServiceTest {
    /**
     * One fixed id is used by both the reservation push and the push that ends it, so the second
     * push matches the first.
     */
    private static final UUID VM = UUID.fromString("0c0d0e0f-3333-4a5b-8c9d-0e1f2a3b4c5d");
    private Application app;
    private NotificationManager notifications;
    private GoogleFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        WebServiceTestSupport.pointAppAtServer();
        // the notification helper keeps the first Application's manager
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppStart.setUpEncryption();
        AppConfig.getInstance().setEmail(WebServiceTestSupport.EMAIL);
        // With BX_SCOOTER as the default, pushes naming another scooter of the account, such as
        // PX_SCOOTER, are dropped.
        ScooterData scooter = new ScooterData();
        scooter.setId(WebServiceTestSupport.BX_SCOOTER);
        AppConfig.getInstance().setDefScooter(scooter);
        service = registeredService();
    }

    /** The messaging service that the manifest registers for Firebase's MESSAGING_EVENT, created. */
    public static GoogleFirebaseMessagingService registeredService() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving by action and package finds the class the manifest declares. resolveService
        // gives null when nothing is registered, which makes the next line throw, and asSubclass
        // throws ClassCastException when the registered class is not a
        // GoogleFirebaseMessagingService.
        ResolveInfo registered = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // The service is built and onCreate runs, but it is never started.
        return (GoogleFirebaseMessagingService) Robolectric.buildService(
                Class.forName(registered.serviceInfo.name).asSubclass(GoogleFirebaseMessagingService.class)).create().get();
    }

    private void push(UUID scooterId, int type, String data) {
        Bundle bundle = new Bundle();
        // The payload is built by string concatenation, so data must already be valid JSON. For
        // type 5 and data {"State":11}, the extra reads
        // {"ScooterId":"<id>","NotificationType":5,"Data":{"State":11}}.
        bundle.putString("notification", "{\"ScooterId\":\"" + scooterId + "\",\"NotificationType\":" + type
                + ",\"Data\":" + data + "}");
        service.onMessageReceived(new RemoteMessage(bundle));
        // Idling runs any work queued on the main thread before the test reads notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification posted(int id) {
        // Returns the first active notification with that id, or null when none is showing.
        for (android.service.notification.StatusBarNotification n : notifications.getActiveNotifications()) {
            if (n.getId() == id) {
                return n.getNotification();
            }
        }
        return null;
    }

    @Test
    public void pushTypesPostTheirNotificationsAndTheUrlOneOpensOnTap() throws Exception {
        // A type 6 push with Page MyPlan posts notification 12. The channel must also exist in the
        // NotificationManager, not just be named, because on Android 8 and later a notification on
        // an unknown channel is not shown.
        push(WebServiceTestSupport.BX_SCOOTER, 6, "{\"Title\":\"Plan\",\"Message\":\"renewed\",\"Page\":\"MyPlan\"}");
        Notification plan = posted(12);
        assertEquals("galmetia_default_notify", plan.getChannelId());
        assertNotNull(notifications.getNotificationChannel(plan.getChannelId()));
        Intent open = shadowOf(plan.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("switchPage", 0));

        // home charger firmware update available
        push(WebServiceTestSupport.BX_SCOOTER, 5, "{\"State\":11}");
        assertNotNull(posted(8));

        // a push for another scooter of the account is dropped
        push(WebServiceTestSupport.PX_SCOOTER, 7, "{\"Title\":\"x\",\"Message\":\"y\",\"Url\":\"https://example.com/x\"}");
        // Id 13 is the one the later type 7 push uses, so nothing must be showing there yet.
        assertNull(posted(13));

        // the tap also fires the push's tracking address (here a local listener)
        HttpServer tracker = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        List<String> tracked = new CopyOnWriteArrayList<>();
        tracker.createContext("/", exchange -> {
            tracked.add(exchange.getRequestURI().toString());
            // A length of -1 sends a 204 with no body, so the request finishes at once.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        tracker.start();
        push(WebServiceTestSupport.BX_SCOOTER, 7, "{\"Title\":\"Sale\",\"Message\":\"new plan\",\"Url\":\"https://example.com/sale\","
                + "\"TrackUrl\":\"http://localhost:" + tracker.getAddress().getPort() + "/track?id=sale\"}");
        // The tap is replayed by launching OpenUrlActivity with the intent saved in notification
        // 13's PendingIntent.
        Intent tap = shadowOf(posted(13).contentIntent).getSavedIntent();
        OpenUrlActivity activity = Robolectric.buildActivity(OpenUrlActivity.class, tap).setup().get();
        Intent view = shadowOf(activity).getNextStartedActivity();
        // OpenUrlActivity passes the push's Url on as an ACTION_VIEW and finishes itself.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/sale", view.getDataString());
        assertTrue(activity.isFinishing());
        // The tracking request arrives on the server's own thread, so the loop polls up to 200
        // times at 50 ms, ten seconds in all. If nothing arrives, the assertion below fails.
        for (int i = 0; i < 200 && tracked.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // stop(0) closes the server at once without waiting for open exchanges.
        tracker.stop(0);
        assertEquals(Collections.singletonList("/track?id=sale"), tracked);
    }

    /**
     * A survey push (type 8) keeps its hash once however often it comes; its tap brings the app,
     * which opens the survey with the rider's scooter and forgets the hash. An on-sale push (type 3)
     * opens its page in OnSaleActivity.
     */
    @Test
    public void surveyPushOpensTheSurveyOnceAndOnSalePushOpensItsPage() throws Exception {
        AppStart.signedIn();
        String survey = "{\"SurveyHash\":\"RIDE5\",\"Title\":\"Your ride\",\"Message\":\"How was it?\","
                + "\"CustomVariables\":{\"Trip\":\"7\"}}";
        push(WebServiceTestSupport.BX_SCOOTER, 8, survey);
        // The second, identical push must not add a second hash.
        push(WebServiceTestSupport.BX_SCOOTER, 8, survey);
        assertArrayEquals(new String[]{"RIDE5"}, AppConfig.getInstance().getSurveyHashList());

        // The survey notification's id is the String.hashCode of its hash. Starting the app from
        // that notification's saved intent replays the tap.
        Activity main = AppStart.start(shadowOf(posted("RIDE5".hashCode()).contentIntent).getSavedIntent()).get();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The main activity may start other activities first, so the loop skips started intents
        // until the first ACTION_VIEW. If none was started, opened is null and getData throws.
        while (opened != null && !Intent.ACTION_VIEW.equals(opened.getAction())) {
            opened = shadowOf(main).getNextStartedActivity();
        }
        Uri link = opened.getData();
        // The link carries the hash in its path, and each custom variable and the default scooter
        // id as query parameters.
        assertEquals("/r/RIDE5", link.getPath());
        assertEquals("7", link.getQueryParameter("Trip"));
        assertEquals(WebServiceTestSupport.BX_SCOOTER.toString(), link.getQueryParameter("ScooterID"));
        // Opening the survey removes its hash, leaving the list empty.
        assertEquals(0, AppConfig.getInstance().getSurveyHashList().length);

        push(WebServiceTestSupport.BX_SCOOTER, 3, "{\"Url\":\"https://shop.example/sale\",\"Message\":\"sale\"}");
        // Type 3 posts notification 5. Its tap targets OnSaleActivity with the push's Url in the
        // url extra.
        Intent sale = shadowOf(posted(5).contentIntent).getSavedIntent();
        assertEquals(OnSaleActivity.class.getName(), sale.getComponent().getClassName());
        assertEquals("https://shop.example/sale", sale.getStringExtra("url"));
    }

    @Test
    public void reservationCountsDownUntilItsBatteryIsTaken() {
        // The expiry is ten minutes ahead, written as a Joda DateTime string.
        push(WebServiceTestSupport.BX_SCOOTER, 1, "{\"vmId\":\"" + VM
                + "\",\"expiry\":\"" + DateTime.now().plusMinutes(10) + "\"}");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The reservation push schedules an alarm whose PendingIntent targets
        // ReserveBattNotiWorker. The test runs that service itself instead of waiting for the
        // alarm.
        Intent worker = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ReserveBattNotiWorker.class.getName(), worker.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, which posts
        // countdown notification 4.
        Robolectric.buildService(ReserveBattNotiWorker.class, worker).create().startCommand(0, 1);
        Notification countdown = posted(4);
        // The title is the time left as mm:ss. Some seconds may pass between the push and the
        // worker, so anything from 09:50 up to exactly 10:00 matches.
        assertTrue(countdown.extras.getString(Notification.EXTRA_TITLE).matches("(09:5\\d|10:00)"));

        // A type 4 push with the same id, under the key VmId, clears notification 4.
        push(WebServiceTestSupport.BX_SCOOTER, 4, "{\"VmId\":\"" + VM + "\"}");
        assertNull(posted(4));
    }

    @Test
    public void newTokenIsRegisteredForTheDefaultScooter() {
        WebServiceTestSupport.login();
        service.onNewToken("token-2");
        // Registration finishes asynchronously. The loop idles the main looper until the new token
        // is stored and the expired mark is cleared, for at most 20 seconds; the assertions below
        // then report whichever condition is still unmet.
        long end = System.currentTimeMillis() + 20000;
        while ((!"token-2".equals(AppConfig.getInstance().getGcmTokenId()) || AppConfig.getInstance().isMarkGcmExpired())
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals("token-2", AppConfig.getInstance().getGcmTokenId());
        assertTrue(!AppConfig.getInstance().isMarkGcmExpired());
    }
}
