/*
 * Drives the wet-mode flow from unlock to scooter setting. It signs in, enables the smart wet
 * reminder with option 0, and starts MainActivity from the launcher intent. It then unlocks
 * through the service binder and forwards the activity start the service requested to MainActivity
 * as a new intent. Finally it taps the dialog's OK and waits until the scooter holds setting 0x85
 * as 1.
 */
package com.galmetia.smartclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.control.WetModeDialog;
import com.galmetia.smartclient.model.AppConfig;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The wet-mode question: unlocking in the rain with the reminder set to "every time", the scooter
 * service's wet check hands MainActivity the wet-mode intent; MainActivity asks, and the rider's yes
 * turns the scooter's wet start on (setting 0x85).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityWetModeDialogTest extends UnlockedScooterTest {

    public MainActivityWetModeDialogTest() {
        super(false, false);
    }

    /** Also smart wet mode (27). */
    @Override
    protected int[] appFeatures() {
        return new int[]{17, 23, 27, 28, 101};
    }

    @Test
    public void unlockInTheRainAsksAndYesTurnsTheWetStartOn() throws Exception {
        signInWithBx(null);
        AppConfig.getInstance().setSmartWetModeEnable(true);
        AppConfig.getInstance().setSmartWetModeOption(0);
        Application app = RuntimeEnvironment.getApplication();
        // The Firebase init provider runs only when no FirebaseApp exists yet, so a second test in
        // the same process does not set it up again.
        if (FirebaseApp.getApps(app).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();

        assertTrue(binder.doUnlock());
        Intent[] asked = new Intent[1];
        // Other activity starts are skipped until the wet-mode action appears. The one-element
        // array lets the lambda hand the found intent out.
        await(() -> (asked[0] = shadowOf(app).getNextStartedActivity()) != null
                && "com.galmetia.action.local.wet_mode_dlg".equals(asked[0].getAction()));
        // Robolectric does not deliver activity starts by itself. Pausing, passing the intent to
        // newIntent and resuming replays how a running activity receives a new intent.
        main.pause().newIntent(asked[0]).resume();
        // Idling runs the main-looper work posted while handling the intent, so the dialog exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        WetModeDialog dialog = AppStart.find(main.get(), WetModeDialog.class);
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.wet_mode_assistant_ok_layout).performClick();
        // Setting 0x85 must read exactly one byte, 1, for the wet start to count as on.
        await(() -> Arrays.equals(new byte[]{1}, scooter.getSetting(0x85)));
        // After the answer, the activity's ShowWetDialog extra reads 0. A result of -1 would mean
        // the extra is absent.
        assertEquals(0, main.get().getIntent().getIntExtra("ShowWetDialog", -1));
    }
}
