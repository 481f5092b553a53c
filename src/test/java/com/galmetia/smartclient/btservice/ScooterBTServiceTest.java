/*
 * Drives the app's scooter service against a scripted scooter over the test Bluetooth link: the
 * lock and unlock handshake, find requests, writing and reading numbered settings, handlebar
 * buttons reaching the event bus, fault upload to the server, widget intents, command throttling
 * and link loss. Each test talks to the app through the service binder and controller that
 * UnlockedScooterTest provides. It checks the outcome either on the scooter object (its engine
 * state, stored settings and the frames it received) or in app and server state. Replies arrive on
 * the link's own thread, so every check of a later effect goes through await.
 */
package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.galmetia.smartclient.btservice.callback.ObjectCallback;
import com.galmetia.smartclient.btservice.command.SettingSyncCommand;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.event.Event;
import app.event.OnRightBtnShortPressed;
import server.ReplacementServer;
import standin.scooter.ScooterStandIn;

/**
 * The scooter link as the app runs it: the service started for the default scooter opens its GATT
 * server, the scooter stand-in connects and sends its pairing notice, and the app's own
 * handshake, status sync and remote commands run against it (set up locked by UnlockedScooterTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ScooterBTServiceTest extends UnlockedScooterTest {
    public ScooterBTServiceTest() {
        // Both flags are false, where ScooterClassicLinkTest passes true for the first to get its
        // classic-link scooter.
        super(false, false);
    }

    /**
     * Scans every frame the scooter received, with byte 1 as the command and byte 6 compared with
     * first. The & 0xff reads bytes as unsigned, so a value such as 0xA2 (162) can match. The
     * length check requires more than seven bytes before byte 6 is read.
     */
    private boolean received(int cmd, int first) {
        for (byte[] f : scooter.getReceived()) {
            if ((f[1] & 0xff) == cmd && f.length > 7 && (f[6] & 0xff) == first) return true;
        }
        return false;
    }

    /** The fault list the replacement server holds for the scooter. */
    private static String serverFaults(UUID id) {
        // Walks the server's scooters array and matches each Id string against the UUID's text
        // form.
        for (JsonElement each : ReplacementServer.state().getAsJsonArray("scooters")) {
            JsonObject scooter = each.getAsJsonObject();
            if (id.toString().equals(scooter.get("Id").getAsString())) {
                return scooter.getAsJsonObject("Faults").get("Data").getAsString();
            }
        }
        // No matching scooter gives an empty string, so a contains check on it keeps failing until
        // the fault list is uploaded.
        return "";
    }

    private boolean hasCommand(int cmd) {
        for (byte[] f : scooter.getReceived()) {
            // Matches on the command byte alone, in any frame the scooter received.
            if ((f[1] & 0xff) == cmd) return true;
        }
        return false;
    }

    @Test
    public void lockedScooterIsReportedAfterTheHandshake() {
        assertTrue(binder.isScooterLockedConnect());
        assertFalse(binder.isScooterUnlockedConnect());
        // A connect state of 1 stands for the locked BLE connection; the last test sees 0 after
        // the link is lost.
        assertEquals(1, controller.get().getConnectState());
    }

    @Test
    public void unlockThenLockOverBluetooth() {
        assertTrue(binder.doUnlock());
        await(() -> binder.isScooterUnlockedConnect());
        assertEquals(ScooterStandIn.ENGINE_OFF, scooter.getEngine());
        // After an unlock the app asks the firmware version (0xA2 type 3).
        await(() -> received(0xA2, 3));

        assertTrue(binder.doLock(false));
        // Both the scooter's engine state and the binder's view must turn locked.
        await(() -> scooter.getEngine() == ScooterStandIn.LOCKED);
        await(() -> binder.isScooterLockedConnect());
    }

    @Test
    public void findScooterIsAcknowledgedByTheScooter() {
        // This is a copy-on-write list because the callback adds from the link's thread while
        // await reads it on the test thread.
        List<Object> events = new CopyOnWriteArrayList<>();
        ObjectCallback callback = (status, value, param) -> events.add(value);
        binder.dispatchCommand(callback);

        assertTrue(binder.findScooter(ScooterServiceBinder.commandKeyC));
        await(() -> events.contains("FindScooterNotify"));
        // The scooter records the find code it was sent, which must match the service's sound mode
        // for commandKeyC.
        assertEquals(ScooterBleThread.FIND_BY_SOUND, scooter.getLastFindCode());
    }

    @Test
    public void settingWrittenToTheScooter() {
        assertTrue(binder.doUnlock());
        await(() -> binder.isScooterUnlockedConnect());

        ScooterSettings settings = ScooterSettings.create();
        settings.getSetting17().setPendingValue(300);
        List<SettingSyncCommand> done = new CopyOnWriteArrayList<>();
        // Both the type and the single-entry array name setting 17. Success is seen only through
        // onSuccess; progress and failure are ignored, so a failed write shows up as the await
        // timing out.
        binder.setScooterSettingsForType(17, new int[]{17}, settings, new ScooterServiceBinder.SettingsCallback() {
            @Override
            public void onProgress(int totalNum, int finishedNum) {
            }

            @Override
            public void onSuccess(int type, SettingSyncCommand cmd) {
                done.add(cmd);
            }

            @Override
            public void onFail() {
            }
        });
        await(() -> !done.isEmpty());
        // The pending 300 is stored as two bytes, low byte first: 44 + 1 × 256 = 300.
        assertArrayEquals(new byte[]{44, 1}, scooter.getSetting(17));
    }

    /** Takes the app's events off its event bus. */
    public static class AppEvents {
        /**
         * EventBus calls onEvent on the posting thread, which is not the test thread that polls
         * this list.
         */
        final List<Event> received = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(Event event) {
            received.add(event);
        }
    }

    @Test
    public void handlebarButtonPressReachesTheAppsEventBus() {
        AppEvents events = new AppEvents();
        EventBus.getDefault().register(events);
        try {
            // Only the first event received is checked, so nothing else posted before the button
            // event may come first.
            link.send(scooter.buttonEvent(4));
            await(() -> !events.received.isEmpty());
            assertTrue(events.received.get(0) instanceof OnRightBtnShortPressed);
        } finally {
            // The default bus is process-wide, so unregistering keeps this subscriber from
            // collecting events in later tests.
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void scooterClockTakesThePhonesHourFormat() {
        // The scooter keeps the 24-hour clock (setting 14 = 0); this phone shows 12-hour time.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "12");
        // The scooter starts at 0 so that the later 1 can only come from the app's write.
        scooter.setSetting(14, new byte[]{0});
        assertTrue(binder.doUnlock());
        // Unlocking makes the app sync the phone's 12-hour setting into setting 14.
        await(() -> Arrays.equals(new byte[]{1}, scooter.getSetting(14)));
    }

    @Test
    public void settingReadFromTheScooter() {
        assertTrue(binder.doUnlock());
        await(() -> binder.isScooterUnlockedConnect());
        scooter.setSetting(17, new byte[]{44, 1});
        // The same two bytes as the write test, 44 and 1, must decode back to 300.
        assertEquals(300, readSettings(17).getSetting17().getPendingValue());
    }

    /** Reads the given settings from the scooter through the binder, as the app does. */
    private ScooterSettings readSettings(int... types) {
        // Only the first result counts; a reply after it is ignored.
        List<Object> read = new CopyOnWriteArrayList<>();
        binder.getScooterSettings(new WebApiTask2.Callback() {
            @Override
            public void onFail(ErrorData errorData) {
                // A failure is stored too, so the await ends, and the cast in the return then
                // throws instead of returning settings.
                read.add(errorData);
            }

            @Override
            public void onSuccess(Object response) {
                // A copy of the settings as the callback hands them, before any later reply.
                read.add(ScooterSettings.fromJson(((ScooterSettings) response).toJson()));
            }
        }, types);
        await(() -> !read.isEmpty());
        return (ScooterSettings) read.get(0);
    }

    /** Settings 39 and 135 read from the scooter come back from the app's JSON and XML settings caches. */
    @Test
    public void settingsReadFromTheScooterSurviveTheSettingsCache() {
        assertTrue(binder.doUnlock());
        await(() -> binder.isScooterUnlockedConnect());
        scooter.setSetting(39, new byte[]{1});
        scooter.setSetting(135, new byte[]{1});
        // Both settings are read in one request through readSettings.
        ScooterSettings settings = readSettings(39, 135);
        // The reply is pushed through both JSON and XML, the XML by way of AppConfig's stored
        // copy, and each result must keep value 1.
        ScooterSettings fromJson = ScooterSettings.fromJson(settings.toJson());
        AppConfig.getInstance().setScooterSettings(settings.toXml());
        ScooterSettings fromXml = ScooterSettings.fromXml(AppConfig.getInstance().getScooterSettings());
        assertEquals(1, settings.getSetting39().getPendingValue());
        assertEquals(1, fromJson.getSetting39().getPendingValue());
        assertEquals(1, fromJson.getSetting135().getPendingValue());
        assertEquals(1, fromXml.getSetting39().getPendingValue());
        assertEquals(1, fromXml.getSetting135().getPendingValue());
    }

    @Test
    public void warningPushReadsStoresAndUploadsTheFaultList() {
        // Signed in as the owner of the server's Px scooter, whose fault list there is empty.
        signInWithBx(WebServiceTestSupport.PX_SCOOTER);
        assertTrue(binder.doUnlock());
        await(() -> binder.isScooterUnlockedConnect());
        // Clearing the stored fault first means the next await passes only on a newly stored fault
        // list.
        AppConfig.getInstance().setScooterFault(null);

        link.send(scooter.warning(3, 1));
        // The warning makes the app send command 0xA1 to read the fault list before it stores and
        // uploads it.
        await(() -> hasCommand(0xA1));
        await(() -> AppConfig.getInstance().getScooterFault() != null);
        // The warning's code 3 and value 1 must appear as an entry of the fault list that the
        // server holds.
        await(() -> serverFaults(WebServiceTestSupport.PX_SCOOTER).contains("key=\"3\" val=\"1\""));
    }

    @Test
    public void widgetIntentTogglesTheLock() {
        // The doUnLock extra alone triggers the unlock; 2 is the start id.
        controller.withIntent(new Intent().putExtra("doUnLock", 1)).startCommand(0, 2);
        await(() -> binder.isScooterUnlockedConnect());
        assertEquals(ScooterStandIn.ENGINE_OFF, scooter.getEngine());

        // This clears the service's static last-command time, so the lock intent sent right after
        // the unlock is not refused by the three-second check.
        ReflectionHelpers.setStaticField(ScooterBTService.class, "lastCommandTime", 0L);
        controller.withIntent(new Intent().putExtra("doLock", 1)).startCommand(0, 3);
        await(() -> scooter.getEngine() == ScooterStandIn.LOCKED);
    }

    @Test
    public void secondCommandWithinThreeSecondsIsRefused() {
        // The two calls come back to back, so the second falls inside the window even with a
        // different label.
        assertTrue(controller.get().checkTime("first"));
        assertFalse(controller.get().checkTime("second"));
    }

    @Test
    public void unlockedLinkLostArmsTheDisconnectAlarmAndAReconnectCancelsIt() {
        // An Ax0 scooter (no model name) whose firmware is older than MR3.1 (ECU 7.1).
        assertTrue(binder.doUnlock());
        await(() -> binder.isScooterUnlockedConnect());
        // Waiting for the firmware version lets the service know the scooter's firmware before the
        // link drops.
        await(() -> AppConfig.getInstance().getScooterFwVersion() != null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        assertNull(alarms.peekNextScheduledAlarm());

        link.disconnect();
        await(() -> alarms.peekNextScheduledAlarm() != null);
        // The alarm must fire more than 119 hours from now: 119 × 3600 × 1000 = 428,400,000 ms.
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 119L * 3600 * 1000);

        link.connect();
        // Reconnecting takes the connect, the paired notice and an engine report, in that order,
        // before the binder reports a state again.
        link.send(scooter.pairedNotice());
        link.send(scooter.engineReport());
        // The reconnect must both restore the unlocked state and cancel the pending alarm.
        await(() -> binder.isScooterUnlockedConnect() && alarms.peekNextScheduledAlarm() == null);
    }

    @Test
    public void lostLinkDropsTheConnectedStateAndTheScooterReconnects() {
        link.disconnect();
        await(() -> !binder.isScooterLockedConnect());
        // A lost link resets the connect state to 0.
        assertEquals(0, controller.get().getConnectState());

        link.connect();
        link.send(scooter.pairedNotice());
        link.send(scooter.engineReport());
        await(() -> binder.isScooterLockedConnect() && controller.get().getConnectState() == 1);
    }
}
