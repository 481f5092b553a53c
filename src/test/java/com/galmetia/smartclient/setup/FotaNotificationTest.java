package com.galmetia.smartclient.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.btservice.UnlockedScooterTest;
import com.galmetia.smartclient.util.NaviUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * The scooter firmware notification: the home page's refresh on the started app finds the server's
 * newer release for the linked stand-in (a phone update) and posts the firmware notification; its
 * tap brings the app to the firmware update page.
 */
@RunWith(RobolectricTestRunner.class)
public class FotaNotificationTest extends UnlockedScooterTest {

    @Test
    public void newerFirmwareFoundAtTheHomeRefreshIsNotifiedAndItsTapOpensTheUpdate() throws Exception {
        signInAsThePairedBx();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppStart.waitFor(() -> shadowOf(notifications).getNotification(11) != null);

        Notification firmware = shadowOf(notifications).getNotification(11);
        Intent tap = shadowOf(firmware.contentIntent).getSavedIntent();
        main.pause().newIntent(tap).resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FotaScooterPage.class, NaviUtils.getActivePage().getClass());
    }
}
