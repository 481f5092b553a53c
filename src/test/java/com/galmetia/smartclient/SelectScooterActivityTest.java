package com.galmetia.smartclient;

import static com.galmetia.smartclient.AppStart.find;
import static com.galmetia.smartclient.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.control.InfoDialog;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.settings.SelectScooterPage;
import com.galmetia.smartclient.webapi.model.PlateData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ReplacementServer;

/** Scooter change: the action bar's plate opens the scooter choice; the rider's pick becomes the default. */
@RunWith(RobolectricTestRunner.class)
public class SelectScooterActivityTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void actionBarPlateChangesTheDefaultScooter() throws Exception {
        AppStart.pointAtServer();
        AppStart.signedIn();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<? extends Activity> controller = AppStart.start(launcher);
        MainActivity main = (MainActivity) controller.get();
        View plate = main.findViewById(R.id.bt_connection_plate);
        // Home does not show the scooter panel; the IQ tab shows it with the account's plate.
        assertFalse(plate.isShown());
        main.findViewById(R.id.tab_show_hide_item1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(plate::isShown);
        assertEquals(AppConfig.getInstance().getDefScooter().getPlate(), ((TextView) plate).getText().toString());
        // The link label ("Bluetooth") lies beside the plate, not over it.
        View label = main.findViewById(R.id.connection_label);
        assertFalse(Rect.intersects(new Rect(plate.getLeft(), plate.getTop(), plate.getRight(), plate.getBottom()),
                new Rect(label.getLeft(), label.getTop(), label.getRight(), label.getBottom())));
        while (!plate.hasOnClickListeners()) {
            plate = (View) plate.getParent();
        }
        plate.performClick();
        controller.pause().stop(); // the scooter choice covers the app's page
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelectScooterActivity.class.getName(), started.getComponent().getClassName());

        SelectScooterActivity choice = Robolectric.buildActivity(SelectScooterActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find(choice, SelectScooterPage.class).getView().findViewById(R.id.select_scooter_list2);
        waitFor(() -> list.getCount() == 2);
        int px = ((PlateData) list.getAdapter().getItem(0)).ScooterId.equals(WebServiceTestSupport.PX_SCOOTER) ? 0 : 1;
        list.performItemClick(list.getChildAt(px), px, 0);
        // Bluetooth is off: the page asks to turn it on first; "not now", then the rider taps again.
        shadowOf(Looper.getMainLooper()).idle();
        find(choice, InfoDialog.class).getView().findViewById(R.id.button).performClick();
        list.performItemClick(list.getChildAt(px), px, 0);
        waitFor(() -> WebServiceTestSupport.PX_SCOOTER.equals(AppConfig.getInstance().getDefScooter().getId()));
        waitFor(choice::isFinishing);
        // Back on the app's page: MainActivity restarts and checks the new scooter's picture pack.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
