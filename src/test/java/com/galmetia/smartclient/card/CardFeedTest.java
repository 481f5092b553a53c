package com.galmetia.smartclient.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.MainPage;
import com.galmetia.smartclient.btservice.ScooterBTService;
import com.galmetia.smartclient.card.impl.ErrorCard;
import com.galmetia.smartclient.card.impl.HcErrorCard;
import com.galmetia.smartclient.card.impl.LearningNotificationCard;
import com.galmetia.smartclient.card.impl.ObcWarningCard;
import com.galmetia.smartclient.card.impl.ShortcutCard;
import com.galmetia.smartclient.card.impl.WarningCard;
import com.galmetia.smartclient.control.InfoDialog;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.message.fcm.GoogleFirebaseMessagingService;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.AppProvider;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.task.GetScooterDataTask;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.util.Utils;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import server.ReplacementServer;

/** The home page's card feed on the started app, signed in against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardFeedTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ScooterBTService service;

    @Before
    public void start() {
        WebServiceTestSupport.pointAppAtServer();
        WebServiceTestSupport.login();
        AppConfig.getInstance().setEmail(WebServiceTestSupport.EMAIL);
        // The rider's Bx is paired with this phone (its warnings come over the link): the server
        // holds this phone's pair id, as the pairing wizard leaves it.
        ReplacementServer.state().getAsJsonArray("scooters").get(0).getAsJsonObject()
                .addProperty("PairId", Utils.getDeviceInfo());
        // The login page stores the rider's scooter as the default one.
        WebServiceTestSupport.Outcome detail = new WebServiceTestSupport.Outcome();
        new GetScooterDataTask(App.getDIComponent(), "EAA-1234", WebServiceTestSupport.BX_SCOOTER, detail).execute();
        AppConfig.getInstance().setDefScooter((ScooterData) detail.await().succeeded().data);
        AppConfig.getInstance().setInitialized(true);
        AppConfig.getInstance().setLandingPageIntroShown(true);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(AppProvider.class, "com.galmetia.smartclient");
        service = AppStart.bindScooterService();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // The app's page ends with the case: its receivers, on the broadcast manager that outlives
        // a case, would take the next case's warning into this page's cards.
        controller.pause().stop().destroy();
        ReplacementServer.stop();
    }

    /**
     * Runs the main looper, its clock going on with the time waited, until the home page's adapter
     * holds a card of the class.
     */
    private static CardAdapter awaitCard(Class<?> cls) throws InterruptedException {
        long end = System.currentTimeMillis() + 45000;
        CardAdapter adapter = null;
        while ((adapter == null || adapter.getCardsOfClass(cls).isEmpty())
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (NaviUtils.getActivePage() instanceof MainPage) {
                adapter = ReflectionHelpers.getField(NaviUtils.getActivePage(), "cardAdapter");
            }
        }
        assertFalse("no " + cls.getSimpleName(), adapter.getCardsOfClass(cls).isEmpty());
        return adapter;
    }

    /** Runs the main looper until no card refresh runs or waits for a retry. */
    private static void awaitRefreshesDone() throws InterruptedException {
        AppStart.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            return !TaskManager.getInstance().isTaskRunning(5) && ((java.util.List<?>) ReflectionHelpers
                    .getField(NaviUtils.getActivePage(), "retryRefreshCards")).isEmpty();
        });
    }

    /**
     * Runs the main looper, its clock going on with the time waited, until the error-code table
     * from the server knows the learning code.
     */
    private static void awaitErrorTable() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!ErrorsMapping.getInstance().isLearningCodeInt(4, 3) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /**
     * A finger's swipe over the feed's row at the list position, to the right past half the list's
     * width. (The list's dismiss(int) is no way in: with the feed's header rows it checks the
     * position against the list's visible rows but looks the view up by its adapter position.)
     */
    private static void swipeAway(ListView feed, int position) {
        View row = feed.getChildAt(position - feed.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        float x = feed.getWidth() * 0.1f;
        long down = SystemClock.uptimeMillis();
        feed.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            feed.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x + feed.getWidth() * 0.1f * i, y, 0));
        }
        feed.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x + feed.getWidth() * 0.8f, y, 0));
    }

    @Test
    public void homePageLoadsRefreshesAndPersistsItsCards() throws Exception {
        awaitCard(ShortcutCard.class);
        File persisted = new File(activity.getFilesDir(), "cards_persist.dat");
        com.galmetia.smartclient.AppStart.waitFor(persisted::exists);
    }

    /** A warning push as the scooter service hands it on (count, type, value) becomes a warning card. */
    @Test
    public void scooterWarningReachesAWarningCard() throws Exception {
        awaitCard(ShortcutCard.class);
        awaitErrorTable();
        WebServiceTestSupport.offMainThread(() -> {
            WarningCard.notify(new byte[]{1, 5, 2});
            return null;
        });
        WarningCard card = (WarningCard) awaitCard(WarningCard.class).getCardsOfClass(WarningCard.class).get(0);
        assertArrayEquals(new int[]{5, 2}, card.getCodes());
    }

    /**
     * Scooter packets as the service handles them (168): a learning code, then an on-board charger
     * warning. The home page's refresh builds the learning card and, from the scooter's stored
     * fault, the error card; the charger broadcast brings the charger warning card.
     */
    @Test
    public void scooterEventsReachTheirCards() throws Exception {
        awaitCard(ShortcutCard.class);
        awaitErrorTable();
        awaitRefreshesDone();
        WebServiceTestSupport.offMainThread(() -> {
            service.handlePacket(168, 0, new byte[]{1, 4, 3}, false);
            return null;
        });
        assertNotNull("learning code not stored", AppConfig.getInstance().getLearningList());
        // As the home page's receivers ask for a refresh: retried while one is running.
        ReflectionHelpers.callInstanceMethod(NaviUtils.getActivePage(), "showCard",
                ReflectionHelpers.ClassParameter.from(Class.class, null),
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        LearningNotificationCard learning = (LearningNotificationCard)
                awaitCard(LearningNotificationCard.class).getCardsOfClass(LearningNotificationCard.class).get(0);
        assertArrayEquals(new int[]{4, 3}, learning.getCodes());
        awaitCard(ErrorCard.class);

        WebServiceTestSupport.offMainThread(() -> {
            service.handlePacket(168, 0, ObcWarningCard.PAYMENT_DUE, false);
            return null;
        });
        awaitCard(ObcWarningCard.class);
    }

    /**
     * A home charger push (type 5) telling that the rider's charging failed (state 21), delivered
     * to the app's messaging service: the home page's listener brings the charger error card.
     */
    @Test
    public void homeChargerErrorPushReachesAnHcErrorCard() throws Exception {
        awaitCard(ShortcutCard.class);
        // A refresh still running would store its older copy of the charger errors over the push's.
        awaitRefreshesDone();
        Bundle push = new Bundle();
        push.putString("notification", "{\"ScooterId\":\"" + WebServiceTestSupport.BX_SCOOTER
                + "\",\"NotificationType\":5,\"Data\":{\"State\":21}}");
        Robolectric.buildService(GoogleFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(push));
        awaitCard(HcErrorCard.class);
    }

    /**
     * The warning card swiped away: its dialog's "yes" stores the card's code as never shown, the
     * card goes and the same warning from the scooter is filtered out from then on.
     */
    @Test
    public void dismissedWarningCardIsNeverShownAgain() throws Exception {
        awaitCard(ShortcutCard.class);
        awaitErrorTable();
        WebServiceTestSupport.offMainThread(() -> {
            WarningCard.notify(new byte[]{1, 5, 2});
            return null;
        });
        CardAdapter adapter = awaitCard(WarningCard.class);
        ListView feed = AppStart.homeFeed(activity);
        swipeAway(feed, AppStart.scrollToCard(feed, WarningCard.class));
        AppStart.waitFor(() -> adapter.getCardsOfClass(WarningCard.class).isEmpty()); // the swipe's end asks
        AppStart.tapText(AppStart.find(activity, InfoDialog.class).getView(), activity.getString(android.R.string.yes));

        assertArrayEquals(new int[]{5, 2}, AppConfig.getInstance().getWarningNeverShow());
        assertTrue(WarningCard.isNerverShow(5, 2));
    }
}
