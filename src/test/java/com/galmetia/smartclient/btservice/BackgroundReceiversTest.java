/*
 * Drives the manifest's background receivers and services through Robolectric the way the system
 * would, by sending broadcasts, firing the scheduled PendingIntents and starting the services
 * directly. Then it checks what they left behind in the shadow application, the AppConfig store or
 * the notification manager. Each test shares the setUp state: an AppConfig bound to the test
 * application and a default scooter with a random id and the MAC in SCOOTER_MAC. The scooter
 * service's start is read from the shadow's queue of started services.
 */
package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.galmetia.smartclient.DisConnectAlarm;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.Reservation;
import com.galmetia.smartclient.noti.ReserveBattNotiWorker;
import com.galmetia.smartclient.webapi.model.ScooterData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.UUID;

/**
 * The receivers and services the manifest registers, reached as the system reaches them: boot and
 * bond broadcasts and the disconnect alarm start the scooter service, ParkingService refreshes the
 * parking location, and the reservation countdown posts its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReceiversTest {
    /**
     * The default scooter's MAC; the bond test matches its broadcast device against this address.
     */
    private static final String SCOOTER_MAC = "00:01:02:03:04:0A";
    private Application app;
    private ScooterData scooter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().init(app);
        // Only the id and MAC are set, the fields the receivers here compare; the key-change
        // result is keyed by this id.
        scooter = new ScooterData();
        scooter.setId(UUID.randomUUID());
        scooter.setBtMac(SCOOTER_MAC);
        AppConfig.getInstance().setDefScooter(scooter);
    }

    /**
     * Pops started-service intents until one names ScooterBTService, so each call consumes what it
     * reads; a false result leaves the queue empty, which is why the later true result can only
     * come from the second broadcast.
     */
    private boolean scooterServiceStarted() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (ScooterBTService.class.getName().equals(started.getComponent().getClassName())) return true;
        }
        return false;
    }

    @Test
    public void bootStartsTheServiceOnlyAfterTheKeyChange() {
        // No key-change result is stored yet for the default scooter, so the boot broadcast is
        // expected to start nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, scooterServiceStarted());

        AppConfig.getInstance().setChangeKeyResult(scooter.getId(), 1);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scooterServiceStarted());
    }

    @Test
    public void bondingTheDefaultScooterStartsTheService() {
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:01:02:03:04:0B");
        // A bonded device whose MAC differs from the default scooter's only in the last byte must
        // not start the service.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, scooterServiceStarted());

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCOOTER_MAC);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scooterServiceStarted());
    }

    @Test
    public void disconnectAlarmRestartsTheService() throws Exception {
        AppConfig.getInstance().setChangeKeyResult(scooter.getId(), 1);
        // The key change is recorded first, as in the boot test, before the alarm is scheduled.
        DisConnectAlarm.setAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 119L * 3600 * 1000 is 428,400,000 ms, so the alarm must be set more than 119 hours past
        // now; the long literal keeps the product out of int overflow.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 119L * 3600 * 1000);
        // Sending the stored PendingIntent stands in for the alarm firing, and the idle main
        // looper then runs the receiver.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scooterServiceStarted());
    }

    @Test
    public void parkingServiceClearsTheStoredLocation() {
        Location stored = new Location("stored");
        AppConfig.getInstance().setLastRidingLocation(stored);
        // The service is created and given one start command directly instead of being reached
        // through a broadcast.
        Robolectric.buildService(ParkingService.class, ParkingService.createStartIntent(app)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared, then replaced by the phone's last known location.
        Location now = AppConfig.getInstance().getLastRidingLocation();
        // A null location passes too, so the test holds whether or not the shadow has a last known
        // fix.
        assertNotEquals("stored", now == null ? null : now.getProvider());
    }

    @Test
    public void reservationCountdownPostsItsNotification() throws Exception {
        // The expiry is ten minutes ahead, so the reservation is still open when the countdown is
        // scheduled.
        Reservation reservation = Reservation.fromJson("{\"Data\":{\"vmId\":\"" + UUID.randomUUID()
                + "\",\"address\":\"Main%20St\",\"expiry\":\"" + org.joda.time.DateTime.now().plusMinutes(10) + "\"}}");
        reservation.writeToPref();
        ReserveBattNotiWorker.startCountDownAlarmManager(app);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The service is built from the intent saved in the alarm's PendingIntent instead of
        // firing the alarm, so it gets the exact extras the alarm carries.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(ReserveBattNotiWorker.class, intent).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The countdown posts its notification under id 4.
        assertTrue(shadowOf(notifications).getNotification(4) != null);
    }
}
