/*
 * Writes values through the shared WidgetDataRepository and reads each one back from its flows,
 * which shows how each kind of value is stored. A battery state keeps its level and its kind:
 * full, charging, plain level, or no data when null is written. Riding history keeps its unit and
 * only the whole part of its value. The sign-in and connection flags are also stored. Writes land
 * asynchronously, so every read goes through awaitValue, which polls until the expected value
 * shows up.
 */
package com.galmetia.smartclient.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

import app.maintenance.BatteryCharge;
import app.maintenance.BatteryInfo;
import app.maintenance.Usage;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * The widgets read their state back from the DataStore that the app writes through
 * WidgetDataRepository; the writes are asynchronous, so each check waits for the stored value.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetDataRepositoryTest {

    /**
     * A single instance shared by every test in the process, so a value written earlier, possibly
     * by another test class, can still be stored when a test starts.
     */
    private final WidgetDataRepository repository = WidgetDataRepository.INSTANCE;

    @Before
    public void setUp() {
        // Binds the repository to this run's Application before any update or read.
        repository.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the flow's current first value up to 100 times, 50 ms apart (about 5 s). If the
     * predicate never matches, it returns the last value read, so the caller's assertions report
     * what was actually stored.
     */
    private static <T> T awaitValue(Flow<T> flow, Predicate<T> done) throws Exception {
        T value = null;
        for (int i = 0; i < 100; i++) {
            // runBlocking holds the test thread until FlowKt.first has taken one emission, which
            // is the value held in the store right now.
            value = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> FlowKt.first(flow, continuation));
            if (done.test(value)) return value;
            Thread.sleep(50);
        }
        return value;
    }

    @Test
    public void batteryStateIsStoredAsLevelAndChargeFlags() throws Exception {
        repository.updateBatteryStatus(new BatteryCharge.FullCharged(100, 42.0));
        // The predicate waits for the type, not just any value, because the previous battery state
        // may still be what is read.
        BatteryInfo full = awaitValue(repository.getBatteryStatusFlow(), b -> b instanceof BatteryCharge.FullCharged);
        assertTrue(full instanceof BatteryCharge.FullCharged);
        assertEquals(100, full.getCapacity());

        repository.updateBatteryStatus(new BatteryCharge.Charging(64, 20.0));
        BatteryInfo charging = awaitValue(repository.getBatteryStatusFlow(), b -> b instanceof BatteryCharge.Charging);
        assertTrue(charging instanceof BatteryCharge.Charging);
        assertEquals(64, charging.getCapacity());

        repository.updateBatteryStatus(new BatteryInfo.BatteryLevel(37, 30.0));
        BatteryInfo level = awaitValue(repository.getBatteryStatusFlow(), b -> b instanceof BatteryInfo.BatteryLevel);
        // Equality expects 0.0 for the second field even though 30.0 was written: for a plain
        // level only the capacity comes back.
        assertEquals(new BatteryInfo.BatteryLevel(37, 0.0), level);

        // No battery at all is stored as level -1 and reads back as "no data".
        repository.updateBatteryStatus(null);
        BatteryInfo none = awaitValue(repository.getBatteryStatusFlow(), b -> b instanceof BatteryInfo.NoBatteryData);
        assertTrue(none instanceof BatteryInfo.NoBatteryData);
    }

    @Test
    public void ridingHistoryKeepsItsUnitAndWholeValue() throws Exception {
        repository.updateRidingHistory(new Usage.AHUsage(12.7f));
        Usage ah = awaitValue(repository.getRidingHistoryFlow(), u -> u instanceof Usage.AHUsage);
        // 12.7 reads back as 12, so the stored value is cut to its whole part, not rounded to 13.
        assertEquals(new Usage.AHUsage(12f), ah);

        repository.updateRidingHistory(new Usage.KMUsage(305f));
        // The value is checked as well as the type, since a KMUsage with another value may already
        // be stored.
        Usage km = awaitValue(repository.getRidingHistoryFlow(), u -> u instanceof Usage.KMUsage && u.getValue() == 305f);
        assertEquals(new Usage.KMUsage(305f), km);
    }

    @Test
    public void signInAndConnectionFlagsAreStored() throws Exception {
        repository.updateLoginStatus(true);
        repository.updateConnectedStatus(true);
        assertTrue(awaitValue(repository.getLoginStatusFlow(), LoginPreferences::isLogin).isLogin());
        assertTrue(awaitValue(repository.getConnectStatusFlow(), ConnectedPreferences::isConnected).isConnected());

        repository.updateConnectedStatus(false);
        // Waiting for false skips the true that the earlier update left in the store.
        assertEquals(false, awaitValue(repository.getConnectStatusFlow(), c -> !c.isConnected()).isConnected());
    }
}
