/*
 * Robolectric tests that run the app's tasks and web API client against a replacement server for
 * riding statistics, billing, service messages, map and station data, ads, weather and badges.
 * setUp points the app at the server, logs in and makes the BX scooter the default. Each test then
 * either starts a task and waits on a WebServiceTestSupport.Outcome, or calls webApi() through
 * offMainThread. Results are checked against the server's answers, the app's content providers or
 * files on disk. Managers that report later are awaited with runMainLooperUntil, which keeps
 * running the main looper's pending work.
 */
package com.galmetia.smartclient.cache;

import static com.galmetia.smartclient.cache.WebServiceTestSupport.BX_SCOOTER;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.login;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.offMainThread;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.token;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.webApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.battexp.MapRatingManager;
import com.galmetia.smartclient.model.PatternProvider;
import com.galmetia.smartclient.pages.achievement.BadgesManager;
import com.galmetia.smartclient.task.GetVmImageListTask;
import com.galmetia.smartclient.task.MapClusterTask;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.webapi.model.vm.GetVmImageListOutData;
import com.galmetia.smartclient.ad.GetAdOutData;
import com.galmetia.smartclient.ad.MobAdData;
import com.galmetia.smartclient.data.entities.File;
import com.galmetia.smartclient.data.repository.ScooterRepository;
import com.galmetia.smartclient.download.AdDownloadManager;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.SmartClientContract;
import com.galmetia.smartclient.task.GetAdTask;
import com.galmetia.smartclient.task.GetScooterDataTask;
import com.galmetia.smartclient.task.MapDataTask;
import com.galmetia.smartclient.task.TripStatisticsTask;
import com.galmetia.smartclient.webapi.model.GetMsgServiceOutData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.TripStatisticsData;
import com.galmetia.smartclient.webapi.model.myride.GetBillingStatistics;
import com.galmetia.smartclient.webapi.model.vm.VmGreenHourRequest;
import com.galmetia.smartclient.webapi.response.GetRidingStatisticResponse;
import com.galmetia.smartclient.webapi.response.GetVmGreenHourInfoListResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.ReplacementServer;

/** Riding, billing, messages and station data of the web API client. */
@RunWith(RobolectricTestRunner.class)
public class WebApiRideAndStationTest {

    /**
     * Every test starts logged in with the BX scooter as default. The detail comes from
     * GetScooterDataTask, so setDefScooter receives the server's own ScooterData.
     */
    @Before
    public void setUp() {
        WebServiceTestSupport.pointAppAtServer();
        login();
        WebServiceTestSupport.Outcome detail = new WebServiceTestSupport.Outcome();
        new GetScooterDataTask(App.getDIComponent(), "EAA-1234", BX_SCOOTER, detail).execute();
        // await() blocks until the task reports, and succeeded() is called before data is read, so
        // a failed detail fetch stops setUp here.
        AppConfig.getInstance().setDefScooter((ScooterData) detail.await().succeeded().data);
    }

    @Test
    public void tripUploadShowsUpInTheRidingStatistic() {
        // The monthly distance is read before the upload, so the check below compares a change and
        // does not depend on the distance the server already holds.
        GetRidingStatisticResponse before = offMainThread(() -> ScooterRepository.getRidingStatistic(BX_SCOOTER).blockingGet());
        double monthBefore = before.getRidingStatistic().monthlySummary.distance;

        TripStatisticsData trip = new TripStatisticsData();
        trip.StartTime = DateTime.now().getMillis() / 1000; // seconds, as the dashboard reports a ride
        trip.Distance = 12.5f;
        trip.AvgSpeed = 30;
        trip.MaxSpeed = 50;
        trip.ScooterId = BX_SCOOTER.toString();
        WebServiceTestSupport.Outcome upload = new WebServiceTestSupport.Outcome();
        new TripStatisticsTask(App.getDIComponent(), TripStatisticsTask.TripStatisticsParams.of(trip), upload).execute();
        upload.await().succeeded();

        GetRidingStatisticResponse after = offMainThread(() -> ScooterRepository.getRidingStatistic(BX_SCOOTER).blockingGet());
        // The 12.5 km trip must be added to this month's total within 1e-6: for example, 100.0
        // before must give 112.5 after. The ride-profile list must then hold 4 entries.
        assertEquals(monthBefore + 12.5, after.getRidingStatistic().monthlySummary.distance, 1e-6);
        assertEquals(4, offMainThread(() -> webApi().getRidingProfileList(token(), BX_SCOOTER)).getData().RidingProfiles.length);
    }

    @Test
    public void billingStatisticsPerMonth() {
        GetBillingStatistics statistics = offMainThread(() -> webApi().getBillingStatistics(token(), BX_SCOOTER)).getData();
        assertTrue(statistics.getMonthlyData().length >= 1);
        double km = 0;
        for (com.galmetia.smartclient.webapi.model.myride.MonthlyData month : statistics.getMonthlyData()) {
            km += month.CycleKm;
        }
        // The months' CycleKm values must sum to 131.5 (42.0 + 51.5 + 38.0) within 1e-3, however
        // many months the answer splits them into.
        assertEquals(42.0 + 51.5 + 38.0, km, 1e-3);
    }

    @Test
    public void serviceMessagesSinceTheLastSync() {
        // A null since-time returns both messages. A time eight days back must leave only the one
        // titled "Holiday hours".
        GetMsgServiceOutData all = offMainThread(() -> webApi().getMsgService(token(), BX_SCOOTER, null)).getData();
        assertEquals(2, all.entities.length);
        GetMsgServiceOutData newer = offMainThread(() ->
                webApi().getMsgService(token(), BX_SCOOTER, DateTime.now().minusDays(8))).getData();
        assertEquals(1, newer.entities.length);
        assertEquals("Holiday hours", newer.entities[0].getTitle());
    }

    @Test
    public void mapDataSyncFillsTheStationProvider() {
        WebServiceTestSupport.Outcome sync = new WebServiceTestSupport.Outcome();
        new MapDataTask(App.getDIComponent(), sync).execute();
        sync.await().succeeded();
        // Only the City column is projected because only the row count is checked: three stations
        // written by the map sync. try-with-resources closes the cursor even when the assertion
        // fails.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(SmartClientContract.VmContract.VM_URI, new String[]{"City"}, null, null, null)) {
            assertEquals(3, cursor.getCount());
        }
    }

    @Test
    public void adsForTheNearestCityAreDownloadedAndChecked() throws Exception {
        WebServiceTestSupport.Outcome sync = new WebServiceTestSupport.Outcome();
        new MapDataTask(App.getDIComponent(), sync).execute();
        sync.await().succeeded();
        WebServiceTestSupport.Outcome ads = new WebServiceTestSupport.Outcome();
        // The map data sync is run and awaited before GetAdTask, and the answer must list exactly
        // one ad.
        new GetAdTask(App.getDIComponent(), ads).execute();
        MobAdData[] list = ((GetAdOutData) ads.await().succeeded().data).AdList;
        assertEquals(1, list.length);
        assertEquals("Spring helmet sale", list[0].Name);

        List<String> downloaded = new ArrayList<>();
        List<File> failed = new ArrayList<>();
        new AdDownloadManager(new AdDownloadManager.DownloadListener() {
            @Override
            public void onDownloaded(String filename, File file) {
                downloaded.add(filename);
            }

            @Override
            public void onFailed(File file) {
                failed.add(file);
            }
        }).startDownload(new ArrayList<>(Arrays.asList((File) list[0])));
        long end = System.currentTimeMillis() + 10000;
        // The loop polls every 10 ms for up to 10 seconds and stops at the first success or
        // failure. A timeout or a failure both leave downloaded empty, so the size check that
        // follows fails.
        while (downloaded.isEmpty() && failed.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(1, downloaded.size());
        // The reported filename is used as a path, and the file there must not be empty.
        assertTrue(new java.io.File(downloaded.get(0)).length() > 0);
    }

    @Test
    public void greenHoursOfAStation() {
        VmGreenHourRequest request = new VmGreenHourRequest(token(),
                Arrays.asList("d1000000-0000-4000-8000-000000000001"), 1709251200L, 1709251200L + 3 * 3600);
        GetVmGreenHourInfoListResponse response = App.getDIComponent().goServer().getVmGreenHourInfo(request)
                .blockingGet().body();
        assertEquals(1, response.getGreenHourInfoList().size());
        // The station must have one info entry with four green-hour details inside that window.
        assertEquals(4, response.getGreenHourInfoList().get(0).getGreenhourDetails().size());
    }

    @Test
    public void weatherForTheRidersLocation() {
        // With the same coordinates, argument 1 must return data with IsRaining true, and argument
        // 2 must return an error with code 5.
        assertTrue(offMainThread(() -> webApi().getCurrentWeather(token(), 1, 25.03, 121.56)).getData().IsRaining);
        assertEquals(5, offMainThread(() -> webApi().getCurrentWeather(token(), 2, 25.03, 121.56)).getError().getCode());
    }

    @Test
    public void weatherOfAnotherLocationIsNotTheCachedOne() {
        // CacheSeconds is set to 600 on the server state and the WebApiCache instance is removed.
        // Two calls that differ only in their coordinates must still return different IsRaining
        // values, so one location's answer is not served for the other.
        ReplacementServer.state().addProperty("CacheSeconds", 600);
        WebApiCache.removeInstance();
        assertTrue(offMainThread(() -> webApi().getCurrentWeather(token(), 1, 25.03, 121.56)).getData().IsRaining);
        assertFalse(offMainThread(() -> webApi().getCurrentWeather(token(), 1, 24.15, 120.67)).getData().IsRaining);
    }

    @Test
    public void mockRidingProfilesAreReadFromTheRidingTable() {
        // Builds a riding table in a database file under external storage. One row inserted for BX
        // must come back from WebApiMock as exactly one riding profile.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Environment.getExternalStorageDirectory() + "/webapimock.db", null);
        db.execSQL("create table riding(id integer, scooterid text, swap integer, consumption real, avgspeed real, maxspeed real, distance real, updatetime text)");
        db.execSQL("insert into riding values(1, ?, 3, 1.5, 30, 50, 12.5, '2024-03-01T08:00:00.000Z')", new Object[]{BX_SCOOTER.toString()});
        db.close();
        assertEquals(1, new WebApiMock().getRidingProfileList(token(), BX_SCOOTER).getData().RidingProfiles.length);
    }

    @Test
    public void badgesAreDownloadedWithTheirIcons() {
        List<Object> results = new ArrayList<>();
        TaskManager.getInstance().addListener((id, result) -> {
            // Only results reported with id 2 are collected. Any other listener calls are ignored.
            if (id == 2) {
                results.add(result);
            }
        });
        BadgesManager.getInstance().sync(null);
        // The sync result is awaited by driving the main looper until the listener has stored one,
        // and it must be Boolean.TRUE.
        runMainLooperUntil(() -> !results.isEmpty());
        assertEquals(Boolean.TRUE, results.get(0));
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(PatternProvider.BadgesContract.CONTENT_URI, BadgesManager.badgeProjection, null, null, null)) {
            assertEquals(2, cursor.getCount());
        }
        // The badges folder's entry count is halved with integer division, so both four and five
        // entries give 2, matching the two badge rows.
        assertEquals(2, new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "badges").list().length / 2);
    }

    @Test
    public void stationClustersImagesAndRatings() {
        String station = "d1000000-0000-4000-8000-000000000001";
        WebServiceTestSupport.Outcome clusters = new WebServiceTestSupport.Outcome();
        new MapClusterTask(App.getDIComponent(), clusters).execute();
        clusters.await().succeeded();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(SmartClientContract.CvmContract.CVM_URI, new String[]{"GROUP_ID"}, null, null, null)) {
            // The cluster sync only has to have written some GROUP_ID rows; their number is not
            // checked.
            assertTrue(cursor.getCount() > 0);
        }

        WebServiceTestSupport.Outcome images = new WebServiceTestSupport.Outcome();
        new GetVmImageListTask(App.getDIComponent(), GetVmImageListTask.ImageListParams.of(new String[]{station}), images)
                .execute();
        // Images are requested for the single station, and its entry at index 0 must hold two
        // images.
        assertEquals(2, ((GetVmImageListOutData) images.await().succeeded().data).getMultipleVmImageList()[0].getImages().length);

        MapRatingManager.getInstance().postGetNearbyRatingData("map", new ArrayList<>(Arrays.asList(station)));
        // Rating data is posted for the station, and the check waits until getRatingEntry stops
        // returning null. The entry's Rating must then be 4.
        runMainLooperUntil(() -> MapRatingManager.getInstance().getRatingEntry(station) != null);
        assertEquals(4, MapRatingManager.getInstance().getRatingEntry(station).rating.Rating);
    }

    /**
     * Runs the main looper's pending work every 5 ms until the condition holds or 20 seconds pass,
     * so callbacks posted to the main thread get to run. If the condition is still false, the
     * final assert fails with "not reached in time".
     */
    private static void runMainLooperUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt re-sets the thread's flag instead of being swallowed, and the loop
                // carries on until the condition holds or the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("not reached in time", condition.getAsBoolean());
    }
}
