/*
 * Runs ScooterStatusViewModel against a local HttpServer through a real Retrofit ScooterApi, with
 * the io and main-thread schedulers replaced by trampoline. Each context records its method and
 * URI in requests, and the tests count these to tell network calls from cache hits. Two latches
 * let a test hold a command reply open: commandArrived opens on the first request, and
 * answerCommand blocks each reply until it is released. Idling the Robolectric main looper applies
 * anything the view model posted.
 */
package app.scooter.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmetia.shared.data.remote.responses.ScooterCommandDetail;
import com.galmetia.shared.utils.json.GsonProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.maintenance.Location2;
import app.util.Outcome;
import io.reactivex.Single;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import scooter.api.ScooterApi;

/**
 * The cloud (GTU) side of a scooter: its state and last location, cached until the reply's cache
 * time, and the remote commands.
 */
@RunWith(RobolectricTestRunner.class)
public class ScooterStatusViewModelTest {
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    /**
     * Read when a command is answered, not when the context is created, so a test can swap it
     * between commands.
     */
    private String commandReply = "{\"Success\":true,\"Data\":[{\"Result\":1,\"CurrentScooterState\":2,\"CurrentTrunkState\":0,\"CurrentBatteryState\":1}]}";
    private ScooterStatusViewModel gtu;
    /**
     * Counts down on the first request of any path, not only commands; it has one count, so later
     * requests pass it unchanged.
     */
    private final CountDownLatch commandArrived = new CountDownLatch(1);
    /**
     * It starts at zero, so await returns at once and every reply is immediate. A test that sets a
     * count of one holds each reply until it counts down.
     */
    private CountDownLatch answerCommand = new CountDownLatch(0);

    private void reply(String path, String json) {
        server.createContext(path, exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // The path, not the request URI, picks the body, so the RemoteControl context ignores
            // the null json it was registered with.
            String body = path.equals("/Scooter/RemoteControl") ? commandReply : json;
            commandArrived.countDown();
            try {
                // The result of await is ignored: after 5 seconds the reply goes out even if the
                // latch never opened.
                answerCommand.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        // Trampoline runs io and main-thread work on the calling thread, so requests made through
        // these schedulers run inline.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Port 0 lets the system pick a free port, which is read back below for the base URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A CacheTime five minutes ahead keeps both cached replies valid for the whole of each
        // test.
        String cacheUntil = org.joda.time.DateTime.now().plusMinutes(5).toString();
        reply("/Scooter/Info", "{\"CacheTime\":\"" + cacheUntil + "\",\"GtuConnectStatus\":1,\"Data\":[{\"Capacity\":78,"
                + "\"CellularSignalQuality\":3,\"GtuScooterState\":1,\"RemainingMileage\":54.5,\"SnapTime\":\"2024-03-02T10:00:00.000Z\","
                + "\"GtuTrunkState\":0,\"FrontTpms\":280,\"RearTpms\":300}]}");
        // The three points are not in time order. The latest Snaptime belongs to the middle entry,
        // 25.03/121.56, which is the one the location test expects, so taking the first or last
        // entry would fail.
        reply("/Scooter/Location", "{\"CacheTime\":\"" + cacheUntil + "\",\"Data\":["
                + "{\"Altitude\":1,\"Latitude\":25.01,\"Longitude\":121.51,\"Snaptime\":\"2024-03-02T08:00:00.000Z\"},"
                + "{\"Altitude\":1,\"Latitude\":25.03,\"Longitude\":121.56,\"Snaptime\":\"2024-03-02T10:00:00.000Z\"},"
                + "{\"Altitude\":1,\"Latitude\":25.02,\"Longitude\":121.53,\"Snaptime\":\"2024-03-02T09:00:00.000Z\"}]}");
        reply("/Scooter/RemoteControl", null);
        server.start();
        ScooterApi api = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.INSTANCE.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(ScooterApi.class);
        gtu = new ScooterStatusViewModel(api, new CacheHelper(RuntimeEnvironment.getApplication()) { });
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Resetting the plugins keeps the trampoline handlers from carrying over into other test
        // classes.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scooterInfoIsFetchedOnceWhileItsCacheTimeLasts() {
        // Capacity 78 and GtuConnectStatus 1 from the Info reply must come out as batteryCapacity
        // 78 and connected TRUE.
        gtu.loadScooterInfo("s1", "token");
        idle();
        assertEquals(78, gtu.getScooterInfo().getValue().getBatteryCapacity());
        assertEquals(Boolean.TRUE, gtu.getConnected().getValue());

        gtu.loadScooterInfo("s1", "token");
        gtu.loadScooterInfo("s2", "token");
        idle();
        // s1 came from the cache; another scooter has its own entry
        assertEquals(2, requests.size());
        assertEquals("GET /Scooter/Info?scooterId=s2", requests.get(1));
    }

    @Test
    public void theLatestReportedLocationIsTaken() {
        gtu.loadLocation("s1", "token");
        idle();
        Outcome<Location2> result = gtu.getLocationResult().getValue();
        assertTrue(result instanceof Outcome.Success);
        assertEquals(25.03, result.getValue().getLatitude(), 1e-9);
        assertEquals(121.56, result.getValue().getLongitude(), 1e-9);
    }

    @Test
    public void aCommandReportsItsOutcomeAndRefusedCommandsFail() {
        Single<Outcome<ScooterCommandDetail>> lock = gtu.lock("token", "s1");
        Outcome<ScooterCommandDetail> locked = lock.blockingGet();
        idle();
        assertTrue(locked instanceof Outcome.Success);
        // CurrentScooterState 2 in commandReply is the value getScooterState reads back.
        assertEquals(2, locked.getValue().getScooterState());
        assertTrue(requests.get(0).startsWith("POST /Scooter/RemoteControl"));

        // A reply with Success false and empty Data must become a Failure with no value, and the
        // same kind of Failure must reach getCommandResult.
        commandReply = "{\"Success\":false,\"Data\":[]}";
        Outcome<ScooterCommandDetail> refused = gtu.openTrunk("token", "s1").blockingGet();
        idle();
        assertTrue(refused instanceof Outcome.Failure);
        assertNull(refused.getValue());
        assertTrue(gtu.getCommandResult().getValue() instanceof Outcome.Failure);
    }

    @Test
    public void aSecondCommandIsRefusedWhileTheFirstIsInFlight() throws Exception {
        // A count of one holds the lock reply open, so the second command is tried while the first
        // is in flight.
        answerCommand = new CountDownLatch(1);
        // sent from a flow's own worker thread, as GtuCommand does
        io.reactivex.observers.TestObserver<Outcome<ScooterCommandDetail>> lock =
                gtu.lock("token", "s1").subscribeOn(Schedulers.newThread()).test();
        // Waiting here makes sure the lock request has reached the server before sendHorn is
        // tried.
        assertTrue(commandArrived.await(5, TimeUnit.SECONDS));
        // the main thread has not yet run, so the posted Empty is not applied
        assertNull(gtu.sendHorn("token", "s1"));
        answerCommand.countDown();
        // The return value of await is not checked; if it timed out, the assertions below fail
        // instead.
        lock.await(5, TimeUnit.SECONDS);
        idle();
        // There is exactly one request in all, so the horn command never reached the server.
        assertEquals(1, requests.size());
        assertTrue(gtu.getCommandResult().getValue() instanceof Outcome.Success);
    }
}
