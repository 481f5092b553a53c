package com.galmetia.smartclient.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.browser.LandingFragment;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.model.AppConfig;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import app.maintenance.BatteryCharge;
import app.maintenance.Usage;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * The info and control widgets draw what the app stored through WidgetDataRepository, and their
 * buttons hand a control command to the app's activity, which passes it on to the scooter stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenWidgetTest extends UnlockedScooterTest {

    private Application app;
    private ShadowAppWidgetManager widgets;

    /** Also the remote key (15): without it (nor cloud link or security boost) the landing page has no control grid. */
    @Override
    protected int[] appFeatures() {
        return new int[]{15, 17, 23, 28, 101};
    }

    @Before
    public void setUpWidgets() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        WidgetDataRepository.INSTANCE.initialize(app);
        // On a device work-runtime's WorkManagerInitializer provider does this at start.
        try {
            WorkManager.initialize(app, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
            // one WorkManager per process
        }
    }

    /** What the repository holds now; its writes are asynchronous and the widgets read the store. */
    private static <T> T stored(Flow<T> flow) {
        try {
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> FlowKt.first(flow, continuation));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void infoWidgetShowsTheStoredBatteryAndRidingHistory() throws Exception {
        WidgetDataRepository repository = WidgetDataRepository.INSTANCE;
        repository.updateLoginStatus(true);
        repository.updateBatteryStatus(new BatteryCharge.Charging(80, 0.0));
        repository.updateRidingHistory(new Usage.KMUsage(12f));
        AppStart.waitFor(() -> stored(repository.getLoginStatusFlow()).isLogin()
                && stored(repository.getBatteryStatusFlow()) instanceof BatteryCharge.Charging
                && Float.valueOf(12f).equals(stored(repository.getRidingHistoryFlow()).getValue()));

        int id = widgets.createWidget(InfoWidget.class, R.layout.widget_info);
        InfoWidget.Companion.updateWidgets(app);
        AppStart.waitFor(() -> text(widgets.getViewFor(id), R.id.tv_battery_status).contains("Charging")
                && text(widgets.getViewFor(id), R.id.tv_riding_history).contains("km"));

        View view = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_info).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btn_sign_in).getVisibility());
        assertEquals("Charging", text(view, R.id.tv_battery_status));
        assertEquals("Riding history 12.0 km", text(view, R.id.tv_riding_history));
    }

    /** With no sync time known (stored as -1) the info widget shows no last-sync text, not a date long ago. */
    @Test
    public void infoWidgetShowsNoLastSyncWhenNoneIsKnown() throws Exception {
        WidgetDataRepository repository = WidgetDataRepository.INSTANCE;
        repository.updateLoginStatus(true);
        repository.updateRidingHistory(new Usage.KMUsage(12f));
        repository.updateLastSyncTime(null);
        AppStart.waitFor(() -> stored(repository.getLoginStatusFlow()).isLogin()
                && Float.valueOf(12f).equals(stored(repository.getRidingHistoryFlow()).getValue())
                && stored(repository.getLastUpdateTimeFlow()) == null);

        int id = widgets.createWidget(InfoWidget.class, R.layout.widget_info);
        InfoWidget.Companion.updateWidgets(app);
        AppStart.waitFor(() -> text(widgets.getViewFor(id), R.id.tv_riding_history).contains("km"));

        View view = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_info).getVisibility());
        assertEquals("", text(view, R.id.tv_last_sync));
    }

    @Test
    public void controlWidgetButtonsOpenTheAppWithTheCommand() throws Exception {
        WidgetDataRepository repository = WidgetDataRepository.INSTANCE;
        repository.updateLoginStatus(true);
        repository.updateConnectedStatus(true);
        AppStart.waitFor(() -> stored(repository.getLoginStatusFlow()).isLogin()
                && stored(repository.getConnectStatusFlow()).isConnected());

        int id = widgets.createWidget(ControlWidget.class, R.layout.widget_control);
        app.sendBroadcast(WidgetHelper.createUpdateIntent(app, WidgetHelper.UpdateType.CONTROL));
        AppStart.waitFor(() -> text(widgets.getViewFor(id), R.id.tv_connection_status).equals("Connected"));

        View view = widgets.getViewFor(id);
        assertEquals("Connected", text(view, R.id.tv_connection_status));
        // A later widget update may replace the views (and their click intents): tap the current one.
        Intent[] started = new Intent[1];
        AppStart.waitFor(() -> {
            widgets.getViewFor(id).findViewById(R.id.btn_lock).performClick();
            ShadowLooper.idleMainLooper();
            return (started[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        assertEquals("com.galmetia.smartclient.appwidget.DO", started[0].getAction());
        assertEquals("LOCK", started[0].getStringExtra("controlType"));
    }

    /**
     * The trunk button of the placed widget starts the app with the command; the app opens the
     * scooter's dashboard (the IQ landing page), which sends it to the scooter.
     */
    @Test
    public void controlWidgetTrunkButtonOpensTheScooterTrunk() throws Exception {
        signInKeepingTheStandIn();
        // the key change that pairing leaves done: only then does the page count the link as connected
        AppConfig.getInstance().setChangeKeyResult(AppConfig.getInstance().getDefScooter().getId(), 1);
        WidgetDataRepository repository = WidgetDataRepository.INSTANCE;
        repository.updateLoginStatus(true);
        repository.updateConnectedStatus(true);
        AppStart.waitFor(() -> stored(repository.getConnectStatusFlow()).isConnected());
        int id = widgets.createWidget(ControlWidget.class, R.layout.widget_control);
        app.sendBroadcast(WidgetHelper.createUpdateIntent(app, WidgetHelper.UpdateType.CONTROL));
        Intent[] started = new Intent[1];
        AppStart.waitFor(() -> {
            widgets.getViewFor(id).findViewById(R.id.btn_open_trunk).performClick();
            ShadowLooper.idleMainLooper();
            return (started[0] = shadowOf(app).getNextStartedActivity()) != null;
        });

        // the service takes one user command in 3 s (the set-up's unlock was one)
        Thread.sleep(3000);
        MainActivity activity = launchMain(started[0]);
        await(() -> scooter.getTrunk() == 1);
        assertTrue(AppStart.shown(activity, LandingFragment.class));
    }
}
