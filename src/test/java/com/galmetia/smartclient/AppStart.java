package com.galmetia.smartclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galmetia.smartclient.browser.LandingFragment;
import com.galmetia.smartclient.btservice.ScooterBTService;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.cache.WebServiceTestSupport.Outcome;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.EncryptionManager;
import com.galmetia.smartclient.task.GetScooterDataTask;
import com.galmetia.smartclient.task.RefreshScooterTask;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.security.Security;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import server.ReplacementServer;
import standin.keystore.AndroidKeyStoreStandIn;

/**
 * Test helper: the app's start as StartApp runs it. Points the app at the replacement web server
 * through its own host settings, creates the manifest's Firebase start-up provider, binds the
 * app's scooter service and starts the activity of the launcher intent.
 */
public final class AppStart {

    static {
        // A device has Android's key store, where EncryptionManager keeps the key of the stored
        // token and e-mail: as the host, the start registers its stand-in.
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    private AppStart() {
    }

    /** Gives the app external storage and starts the replacement server; the app's "Settings" point at it. */
    public static void pointAtServer() {
        // A job of an earlier test in this JVM whose finish post the looper reset dropped would
        // keep its unique task id running: each test starts with a new manager.
        TaskManager.getInstance().release();
        // A device has external storage (the scooter's picture pack and the error-code table go to
        // its OBB folder); Robolectric starts each test with none: as the host, the start adds it.
        ShadowEnvironment.addExternalDir("external");
        ReplacementServer.start();
        ReplacementServer.trustServerCertificate();
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putString("Debug_service_host", ReplacementServer.serviceHost())
                .putString("Debug_gtu_host", ReplacementServer.gtuHost())
                .commit();
    }

    /**
     * Sets up the app's encryption, as the login page does before the token and e-mail are stored
     * (over the key store's stand-in that the start registers).
     */
    public static void setUpEncryption() {
        EncryptionManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * The state a finished login leaves, as LoginFragment stores it: the token and e-mail, the
     * account's scooters and the first one as default, initialised; the first-run intro seen.
     */
    public static void signedIn() {
        WebServiceTestSupport.login();
        AppConfig.getInstance().setEmail(WebServiceTestSupport.EMAIL);
        Outcome plates = new Outcome();
        new RefreshScooterTask(App.getDIComponent(), plates).execute();
        AppConfig.getInstance().setPlates((PlateData[]) plates.await().succeeded().data);
        Outcome scooter = new Outcome();
        new GetScooterDataTask(App.getDIComponent(), "EAA-1234", WebServiceTestSupport.BX_SCOOTER, scooter).execute();
        ScooterData data = (ScooterData) scooter.await().succeeded().data;
        data.setPlate("EAA-1234");
        AppConfig.getInstance().setDefScooter(data);
        AppConfig.getInstance().setInitialized(true);
        AppConfig.getInstance().setLandingPageIntroShown(true);
    }

    /**
     * Starts the activity of the launcher intent with the scooter service bound. Robolectric starts
     * no bound service by itself: as the host it hands the app's own scooter service (created here)
     * to the app's bindService.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (T) start(launcher).get();
    }

    /** Starts the activity that the intent names, as launch() does; the controller sends on new intents. */
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // A device creates the manifest's providers at the process start (FirebaseInitProvider
        // starts Firebase there); Robolectric creates a provider only when asked.
        if (FirebaseApp.getApps(app).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class);
        }
        bindScooterService();
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Robolectric starts no bound service by itself: as the host it hands the app's own scooter
     * service (created here) to the app's bindService.
     */
    public static ScooterBTService bindScooterService() {
        Application app = RuntimeEnvironment.getApplication();
        ScooterBTService service = Robolectric.buildService(ScooterBTService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScooterBTService.class), service.onBind(new Intent()));
        return service;
    }

    /** The first fragment of the type, searched through the pages' child fragments too. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment)
                    : fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page is open: found, resumed and shown. */
    public static boolean shown(FragmentActivity activity, Class<? extends Fragment> page) {
        Fragment fragment = find(activity, page);
        return fragment != null && fragment.isResumed() && fragment.getView().isShown();
    }

    /** Opens the IQ tab as the menu bar does and waits for its landing page's view; that page. */
    public static LandingFragment openIqLanding(FragmentActivity activity) throws InterruptedException {
        NaviUtils.setStateOne(activity, false);
        waitFor(() -> find(activity, LandingFragment.class) != null
                && find(activity, LandingFragment.class).getView() != null);
        return find(activity, LandingFragment.class);
    }

    /** Taps the menu bar's IQ tab and waits for its landing page to show a control of the type; that control. */
    public static <T extends View> T openIqTabControl(FragmentActivity activity, Class<T> control) throws InterruptedException {
        activity.findViewById(R.id.tab_show_hide_item1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> find(activity, LandingFragment.class) != null
                && shownView(find(activity, LandingFragment.class).getView(), control) != null);
        return shownView(find(activity, LandingFragment.class).getView(), control);
    }

    /** The home page's card feed. */
    public static ListView homeFeed(FragmentActivity activity) {
        return find(activity, MainPage.class).getView().findViewById(R.id.listview);
    }

    /** Waits for the feed to hold a card of the type and scrolls to it (the card's view is made); returns its position. */
    public static int scrollToCard(ListView feed, Class<?> card) throws InterruptedException {
        waitFor(() -> cardPosition(feed, card) >= 0);
        int position = cardPosition(feed, card);
        feed.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return position;
    }

    /** The position of the feed's first card of the type, or -1. */
    public static int cardPosition(ListView feed, Class<?> card) {
        for (int i = 0; i < feed.getCount(); i++) {
            if (card.isInstance(feed.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the view under view that shows the text, or its nearest parent that takes taps. */
    public static void tapText(View view, String text) {
        View shown = viewWithText(view, text);
        while (!shown.hasOnClickListeners()) {
            shown = (View) shown.getParent();
        }
        shown.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view of the type under view (view itself included), or null. */
    public static <T extends View> T shownView(View view, Class<T> type) {
        if (view == null) {
            return null;
        }
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = shownView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view under view that shows the text. */
    public static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper (where the web results arrive) for up to 60 s until done; its clock
     * goes on with the time waited, so the app's delayed posts run as they would on a device.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }
}
