package com.galmetia.smartclient.btservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galmetia.smartclient.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Proximity: when the scooter reports that its proximity timed out (0xA9 code 4), the app posts
 * a notification; opening it starts the app, which resets the scooter's proximity timeout (0xB4
 * code 6).
 */
@RunWith(RobolectricTestRunner.class)
public class ProximityTimeoutTest extends UnlockedScooterTest {

    @Test
    public void timeoutNotificationResetsTheScooterProximity() {
        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        link.send(scooter.proximityTimedOut());
        await(() -> shadowOf(notifications).getNotification(20) != null);

        Notification notice = shadowOf(notifications).getNotification(20);
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, open).setup();
        await(() -> scooter.getProximityResets() == 1);
    }
}
