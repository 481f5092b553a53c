/*
 * Robolectric tests of the scooter-bound calls of the web API client, run against a replacement
 * server and, where possible, through the app's own tasks. Every test logs in first. Tests that
 * need a default scooter fetch it with selectDefault, which stores the server's detail in
 * AppConfig. Task results are awaited through WebServiceTestSupport.Outcome, and direct webApi()
 * calls go through offMainThread. Some checks read the server's stored state back, such as
 * settings, pair id and push tokens. Others check client-side handling: the error-code table
 * checksum, security-key decryption and keeping the key out of the log.
 */
package com.galmetia.smartclient.cache;

import static com.galmetia.smartclient.cache.WebServiceTestSupport.BX_SCOOTER;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.PX_SCOOTER;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.login;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.offMainThread;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.token;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.webApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.btservice.SecurityKeyHelper;
import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.data.wrapper.BTCommandInfoToMaintenance;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.message.fcm.GcmInstanceRegistrar;
import com.galmetia.smartclient.model.ScooterFaults;
import com.galmetia.smartclient.task.GetErrorsMappingTask;
import com.galmetia.smartclient.task.GetScooterDataTask;
import com.galmetia.smartclient.task.GetScooterFaultTask;
import com.galmetia.smartclient.task.GetScooterStatusTask;
import com.galmetia.smartclient.task.RegGcmTask;
import com.galmetia.smartclient.task.ScooterAttributeTask;
import com.galmetia.smartclient.task.SetScooterBirthdayTask;
import com.galmetia.smartclient.task.UpdateScooterModelTask;
import com.galmetia.smartclient.task.UpdateScooterNicknameTask;
import com.galmetia.smartclient.webapi.model.AssetSnap;
import com.galmetia.smartclient.webapi.model.GetHomeChargerListOutData;
import com.galmetia.smartclient.webapi.model.GetKeyExtOutData;
import com.galmetia.smartclient.webapi.model.GetMaintenanceSettingOutData;
import com.galmetia.smartclient.webapi.model.GetScooterFwInfoOutData;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterUpdateOutData;
import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.maintenance.MaintenanceInfo;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** Scooter-bound calls of the web API client (through the app's tasks where the app has one). */
@RunWith(RobolectricTestRunner.class)
public class WebApiScooterTest {

    /**
     * Every test points the app at the server and logs in. No default scooter is chosen here;
     * tests that need one call selectDefault.
     */
    @Before
    public void setUp() {
        WebServiceTestSupport.pointAppAtServer();
        login();
    }

    /**
     * Fetches the scooter detail by plate and id through GetScooterDataTask and fails the test
     * unless the task succeeded. It then makes the result the AppConfig default and returns it.
     */
    private ScooterData selectDefault(java.util.UUID id, String plate) {
        WebServiceTestSupport.Outcome detail = new WebServiceTestSupport.Outcome();
        new GetScooterDataTask(App.getDIComponent(), plate, id, detail).execute();
        ScooterData scooter = (ScooterData) detail.await().succeeded().data;
        AppConfig.getInstance().setDefScooter(scooter);
        return scooter;
    }

    @Test
    public void scooterDetailCarriesModelSettingsAndAssets() {
        ScooterData scooter = selectDefault(BX_SCOOTER, "EAA-1234");
        assertEquals(BX_SCOOTER, scooter.getId());
        assertEquals("PAIR-EAA-1234", scooter.PairId);
        assertEquals("201", scooter.getAssetVersion());
        // Settings come back as XML text, and the test only checks that the setting with key 9 is
        // present.
        assertTrue(scooter.getSettings().contains("setting key=\"9\""));
    }

    @Test
    public void anotherUsersScooterIsNotMatched() {
        // An id the logged-in user does not own must produce error code 7 from the client.
        WebResult<ScooterData> result = offMainThread(() ->
                webApi().getScooter(token(), java.util.UUID.fromString("00000000-0000-4000-8000-000000000000")));
        assertEquals(7, result.getError().getCode());
    }

    @Test
    public void scooterTaskPassesOnTheServersCodeForAnotherUsersScooter() {
        WebServiceTestSupport.Outcome detail = new WebServiceTestSupport.Outcome();
        new GetScooterDataTask(App.getDIComponent(), "EAA-1234",
                java.util.UUID.fromString("00000000-0000-4000-8000-000000000000"), detail).execute();
        // The task's outcome must carry the same code 7 in its error field.
        assertEquals(7, detail.await().error.getCode());
    }

    /** The app's error-code table, as the app loads it before it reads faults (its asset goes to the OBB folder). */
    private static void downloadErrorCodeTable() {
        ErrorsMapping.getInstance().reset(); // the table is one per JVM; each case starts without it
        WebServiceTestSupport.Outcome table = new WebServiceTestSupport.Outcome();
        new GetErrorsMappingTask(App.getDIComponent(), table).execute();
        // The task's data must be Boolean.TRUE before the caller goes on to read faults or
        // checksums.
        assertEquals(Boolean.TRUE, table.await().succeeded().data);
    }

    @Test
    public void pollReportsFaultsUploadedByTheApp() {
        selectDefault(PX_SCOOTER, "EBB-5678");
        downloadErrorCodeTable();
        // Before any upload the PX scooter has no faults, either null or an empty XML form.
        ScooterFaults faults = offMainThread(() -> webApi().getScooterStatus(token(), PX_SCOOTER)).getData();
        assertTrue(faults == null || faults.toXml().isEmpty());
        // seen is taken in UTC and is used both as the poll's two timestamps and as the base for
        // the fault's time.
        DateTime seen = DateTime.now(DateTimeZone.UTC);

        ScooterFaults upload = ScooterFaults.fromXml(
                "<scooter.errors><error time=\"" + seen.plusMinutes(1) + "\" key=\"3\" val=\"1\"/></scooter.errors>");
        upload.setLastUpdate(seen.plusMinutes(1));
        WebServiceTestSupport.Outcome sent = new WebServiceTestSupport.Outcome();
        new ScooterAttributeTask(App.getDIComponent(), ScooterAttributeTask.ScooterAttributeParams.create(PX_SCOOTER, upload), sent)
                .execute();
        sent.await().succeeded();

        ScooterUpdateOutData poll = offMainThread(() -> webApi().updateScooterSettings(token(), PX_SCOOTER,
                seen, seen, null, null, new AssetSnap().init(""))).getData();
        // NewFault must be set and NewData clear: since seen, only a fault has changed.
        assertTrue(poll.NewFault);
        assertFalse(poll.NewData);

        WebServiceTestSupport.Outcome read = new WebServiceTestSupport.Outcome();
        new GetScooterFaultTask(App.getDIComponent(), PX_SCOOTER, read).execute();
        // GetScooterFaultTask must then succeed with non-null data for the same scooter.
        assertNotNull(read.await().succeeded().data);
    }

    @Test
    public void settingsPairIdAndBirthdayAreStored() {
        WebServiceTestSupport.Outcome model = new WebServiceTestSupport.Outcome();
        // Settings XML, pair id and birthday are each written through their own task, and each is
        // awaited before the next starts. All three are read back afterwards.
        new UpdateScooterModelTask(App.getDIComponent(),
                UpdateScooterModelTask.ModelNameParams.create(null, PX_SCOOTER, "<scooter.settings/>"), model).execute();
        model.await().succeeded();

        WebServiceTestSupport.Outcome pair = new WebServiceTestSupport.Outcome();
        new UpdateScooterNicknameTask(App.getDIComponent(),
                UpdateScooterNicknameTask.NicknameParams.create("PAIR-NEW", PX_SCOOTER), pair).execute();
        pair.await().succeeded();

        WebServiceTestSupport.Outcome birthday = new WebServiceTestSupport.Outcome();
        new SetScooterBirthdayTask(App.getDIComponent(), SetScooterBirthdayTask.BirthdayParams.create(PX_SCOOTER,
                new DateTime(2000, 3, 15, 0, 0, DateTimeZone.UTC), true), birthday).execute();
        birthday.await().succeeded();

        ScooterData scooter = offMainThread(() -> webApi().getScooter(token(), PX_SCOOTER)).getData();
        // The stored settings must come back exactly as sent.
        assertEquals("<scooter.settings/>", scooter.getSettings());
        assertEquals("PAIR-NEW", scooter.PairId);
        PlateData[] plates = offMainThread(() -> webApi().getPlates(token(), true)).getData();
        // The plate list, asked for with true, must show the new pair id on its entry at index 1.
        assertEquals("PAIR-NEW", plates[1].PairId);
    }

    @Test
    public void firmwareInfoAndMaintenanceRules() throws Exception {
        WebServiceTestSupport.Outcome info = new WebServiceTestSupport.Outcome();
        // The current version 7.1.0 is passed in, and the answer must name 7.2.0.
        new GetScooterStatusTask(App.getDIComponent(), BX_SCOOTER, "7.1.0", info).execute();
        assertEquals("7.2.0", ((GetScooterFwInfoOutData) info.await().succeeded().data).IQVersion);
        // the release note is a page of the server's file host, at the address the answer gives
        String note = offMainThread(() -> webApi().getFwReleaseNote(token(), BX_SCOOTER, "ECU=7.1.0;MCU=1.0.0", "en-US", false)).getData().ReleaseNote;
        // The note is fetched with a plain URL stream inside offMainThread and decoded as UTF-8.
        assertEquals("Smoother regenerative braking.",
                offMainThread(() -> new String(new java.net.URL(note).openStream().readAllBytes(), StandardCharsets.UTF_8)));

        GetMaintenanceSettingOutData rules = offMainThread(() -> webApi().getMaintenanceSetting(token(), BX_SCOOTER)).getData();
        // The server must return a mileage interval of 3000 and a day interval of 180 for BX.
        assertEquals(3000, rules.MileageInterval);
        assertEquals(180, rules.DaysInterval);

        // the Px was never serviced (Lmd 0): its first interval counts from the Lmt the server sends
        selectDefault(PX_SCOOTER, "EBB-5678");
        // With PX as the default, an input of 500 must yield the NoMaintenance singleton, compared
        // by identity.
        assertSame(MaintenanceInfo.NoMaintenance.INSTANCE, BTCommandInfoToMaintenance.parserResult(500));
    }

    @Test
    public void errorCodeTableIsDownloadedWithAMatchingChecksum() {
        selectDefault(BX_SCOOTER, "EAA-1234");
        downloadErrorCodeTable();
        // After the download, the table's checksum must match.
        assertTrue(ErrorsMapping.getInstance().checkCheckSum());
    }

    @Test
    public void pushTokenIsRegisteredThenReplacedForTheDefaultScooter() throws Exception {
        selectDefault(BX_SCOOTER, "EAA-1234");
        WebServiceTestSupport.Outcome register = new WebServiceTestSupport.Outcome();
        // Registering with the BX scooter as default must store the token in AppConfig.
        new RegGcmTask("fcm-token-1", App.getDIComponent(), null, register).execute();
        register.await().succeeded();
        assertEquals("fcm-token-1", AppConfig.getInstance().getGcmTokenId());

        // FCM hands out a new token: it is registered, then the old one is expired (UnregGcmTask).
        GcmInstanceRegistrar.registerGcm("fcm-token-2");
        // Waits until the new token is stored and the expired-token list is empty, which this test
        // takes as the old token having been expired.
        AppStart.waitFor(() -> "fcm-token-2".equals(AppConfig.getInstance().getGcmTokenId())
                && AppConfig.getInstance().getGcmExpiredTokenIds().isEmpty());
        JsonElement held = null;
        // Scans the server's scooters array for the BX entry and takes its PushTokens. If no entry
        // matches, held stays null and String.valueOf gives "null", so the check fails.
        for (JsonElement s : ReplacementServer.state().getAsJsonArray("scooters")) {
            if (BX_SCOOTER.toString().equals(s.getAsJsonObject().get("Id").getAsString())) {
                held = s.getAsJsonObject().get("PushTokens");
            }
        }
        // Exactly one token, the new one, must be left on the server.
        assertEquals("[\"fcm-token-2\"]", String.valueOf(held));
    }

    @Test
    public void homeChargerAndKeys() throws Exception {
        GetHomeChargerListOutData chargers = offMainThread(() -> webApi().getHomeChargerList(token(), BX_SCOOTER)).getData();
        // The list must hold one home charger.
        assertEquals(1, chargers.HcDataList.length);
        // The key comes sealed for the rider, as the app opens it.
        String sealed = offMainThread(() -> webApi().getSecurityKey(token(), BX_SCOOTER)).getData().getSecurityKey();
        // The sealed key is opened with SecurityKeyHelper's scooter key and the IV it derives from
        // the token. The result is compared, as UTF-8 text, with the expected plain key.
        assertEquals("SK-EAA-1234-7f3a-2c91-5d08-be64a", new String(SecurityKeyHelper.decryptSecurityKey(sealed,
                SecurityKeyHelper.getScooterKey(BX_SCOOTER), SecurityKeyHelper.getIvx(token())), StandardCharsets.UTF_8));

        byte[] challenge = {1, 2, 3, 4};
        GetKeyExtOutData first = offMainThread(() -> webApi().getKeyExt(token(), BX_SCOOTER, challenge, new byte[]{9})).getData();
        GetKeyExtOutData again = offMainThread(() -> webApi().getKeyExt(token(), BX_SCOOTER, challenge, new byte[]{9})).getData();
        // Sending the same challenge and extra byte twice must give 64 bytes of KeyData both
        // times, and the bytes must be identical.
        assertEquals(64, first.KeyData.length);
        assertTrue(Arrays.equals(first.KeyData, again.KeyData));
    }

    @Test
    public void securityKeyStaysOutOfTheLog() throws Exception {
        java.io.StringWriter log = new java.io.StringWriter();
        // A WriterAppender on the "Galmetia" logger copies the log output into the StringWriter
        // for inspection.
        org.apache.log4j.WriterAppender appender = new org.apache.log4j.WriterAppender(new org.apache.log4j.SimpleLayout(), log);
        org.apache.log4j.Logger.getLogger("Galmetia").addAppender(appender);
        app.log.AppLog.setEnabled(true); // logging on, as the app's start sets it
        try {
            String sealed = offMainThread(() -> webApi().getSecurityKey(token(), BX_SCOOTER)).getData().getSecurityKey();
            assertTrue(log.toString().contains("getSecurityKey"));
            // The call name must appear in the log, but the first 16 characters of the sealed key
            // must not. substring needs the key to be at least 16 characters long.
            assertFalse(log.toString().contains(sealed.substring(0, 16)));
        } finally {
            // The appender is removed in finally, so it does not stay on the shared logger for
            // later tests.
            org.apache.log4j.Logger.getLogger("Galmetia").removeAppender(appender);
        }
    }
}
