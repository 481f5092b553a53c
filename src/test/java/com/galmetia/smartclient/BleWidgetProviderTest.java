package com.galmetia.smartclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.galmetia.smartclient.btservice.ScooterBTService;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The older Bluetooth widget on the home screen: once placed it asks the scooter service for the
 * link and opens the app on a tap; its lock button's broadcast locks the scooter through the
 * service. Its views by link state are not checked: the service updates them by provider name
 * (updateAppWidget(ComponentName, ...)), which Robolectric's AppWidgetManager does not take.
 */
@RunWith(RobolectricTestRunner.class)
public class BleWidgetProviderTest extends UnlockedScooterTest {

    /** Also the remote key (15), which the widget's controls need. */
    @Override
    protected int[] appFeatures() {
        return new int[]{15, 17, 23, 28, 101};
    }

    /** Hands the next service start the app asked for to the scooter service, as the system would. */
    private void deliverServiceStart(Application app) {
        Intent[] start = new Intent[1];
        await(() -> (start[0] = shadowOf(app).getNextStartedService()) != null
                && ScooterBTService.class.getName().equals(start[0].getComponent().getClassName()));
        controller.withIntent(start[0]).startCommand(0, 2);
    }

    @Test
    public void placedWidgetAsksForTheLinkOpensTheAppAndItsLockButtonLocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(BleWidgetProvider.class, R.layout.wdg_ble_disable_iq_disconnect);
        deliverServiceStart(app);
        widgets.getViewFor(id).findViewById(R.id.ble_main_discon).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The unlocked layout's lock button: its broadcast to the widget, which sends the command
        // after 1 s. The widget and the service each take one command in 3 s (the unlock above).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(3000);
        app.sendBroadcast(new Intent(app, BleWidgetProvider.class).setAction("blelock"));
        await(() -> {
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
                controller.withIntent(start).startCommand(0, 3);
            }
            return binder.isScooterLockedConnect();
        });
    }
}
