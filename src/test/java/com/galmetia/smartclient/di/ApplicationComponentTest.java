/*
 * Checks the object graph that App builds at start: some providers return one shared instance per
 * call, the web Gson's wire format, the maintenance intervals derived from stored rules, and the
 * pruning of stored fault records. The rules and faults go into AppConfig first, and the component
 * or repository that reads them is built or called afterwards.
 */
package com.galmetia.smartclient.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.cache.WebApiImpl;
import com.galmetia.smartclient.data.repository.ScooterAbnormalRepository;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The object graph App builds at start (hand-kept Dagger output). */
@RunWith(RobolectricTestRunner.class)
public class ApplicationComponentTest {

    @Test
    public void appStartBuildsTheGraph() {
        App app = (App) RuntimeEnvironment.getApplication();
        ApplicationComponent component = App.getDIComponent();
        assertTrue(app.getWebApi() instanceof WebApiImpl);
        // Each accessor checked with assertSame must return the same instance on every call, so
        // all its users share one object.
        assertSame(component.goServer(), component.goServer());
        assertSame(component.gtuRepository(), component.gtuRepository());
        assertSame(component.provideScooterAbnormalRepository(), component.provideScooterAbnormalRepository());
        assertNotNull(component.getLandingViewModelProvider());
        assertNotNull(component.getIntervalInfoSyncManager());
        assertNotNull(component.IScooterResProvider());

        // The web Gson writes only exposed fields, DateTime as ISO-8601 and byte[] as Base64.
        Gson gson = component.gson();
        TokenData token = new TokenData();
        token.setUserId(UUID.fromString("6f1c2a4e-0b7d-4c35-9a51-1d2e3f405061"));
        token.setToken(new byte[]{1, 2, 3});
        token.setExpiryTime(new DateTime(2024, 3, 1, 8, 0, DateTimeZone.UTC));
        String json = gson.toJson(token);
        // The bytes {1, 2, 3} encode in standard Base64 as "AQID". The JSON keys ("Token",
        // "ExpiredTime") differ from the Java property names.
        assertTrue(json, json.contains("\"Token\":\"AQID"));
        // The time is written in UTC with milliseconds and a "Z" suffix.
        assertTrue(json, json.contains("\"ExpiredTime\":\"2024-03-01T08:00:00.000Z\""));
        TokenData back = gson.fromJson(json, TokenData.class);
        // Milliseconds are compared rather than the DateTime objects, because Joda's equals also
        // compares zone and chronology, which parsing may not restore.
        assertEquals(token.getExpiryTime().getMillis(), back.getExpiryTime().getMillis());
    }

    @Test
    public void maintenanceIntervalsFollowTheStoredRules() {
        ApplicationComponent component = App.getDIComponent();
        // No rules stored yet: the built-in intervals.
        assertEquals(60, component.provideDayMaintainInterval().pickInterval(true).getInterval());
        AppConfig.getInstance().setMaintenanceSetting("{\"ModelName\":\"Bx\",\"MileageInterval\":3000,\"MileageFirstInterval\":900,"
                + "\"ConditionDays\":30,\"ConditionMileage\":300,\"DaysFirstInterval\":90,\"DaysInterval\":365}");
        // Stored rules replace the built-in value. pickInterval(true) takes DaysFirstInterval
        // (90), and false takes DaysInterval (365).
        assertEquals(90, component.provideDayMaintainInterval().pickInterval(true).getInterval());
        assertEquals(365, component.provideDayMaintainInterval().pickInterval(false).getInterval());
        // For mileage, true picks MileageFirstInterval, which gives 900.
        assertEquals(900, component.provideMileageMaintainInterval().pickInterval(true).getInterval());
        // A factory built on a fresh ApplicationModule reads the same stored rules, so it also
        // yields 900.
        assertEquals(900, new MileageMaintainIntervalFactory(new ApplicationModule((App) RuntimeEnvironment.getApplication(), false))
                .get().pickInterval(true).getInterval());
    }

    @Test
    public void aStoredFaultMissingAKeyIsSkippedOnRestore() {
        // the second record lacks DATETIME_MILLIS, so it reads as none
        AppConfig.getInstance().setScooterAbnormalBackup(new HashSet<>(Arrays.asList(
                "{\"TYPE_ORDINAL\":\"ERR\",\"ERROR_CODE\":1,\"DATETIME_MILLIS\":0}", "{\"TYPE_ORDINAL\":\"WAR\",\"ERROR_CODE\":2}")));
        // The constructor restores the stored set and writes back only the records it could read,
        // so the set drops from two to one.
        new ScooterAbnormalRepository();
        assertEquals(1, AppConfig.getInstance().getScooterAbnormalBackup().size());
    }
}
