package com.galmetia.smartclient.btservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.QueuedWork;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.cache.WebServiceTestSupport;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.AppProvider;
import com.galmetia.smartclient.task.GetScooterDataTask;
import com.galmetia.smartclient.task.RefreshScooterTask;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterModel;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Base64;
import java.security.Security;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;
import standin.keystore.AndroidKeyStoreStandIn;
import standin.scooter.ScooterStandIn;

/**
 * Test base: the app's scooter service started for the default scooter, its binder registered, the
 * scooter stand-in connected over ScooterLink and (unless a subclass asks otherwise) unlocked, so
 * pages opened on MainActivity reach it through ScooterServiceBinder. The default scooter is
 * BLE-only (app feature 101) with find-my-scooter (23) and the handlebar lock (28); a classic
 * scooter (feature 14) is only seen over BLE here and opens its RFCOMM link when a test says so.
 * The replacement web server, where a test starts it, is stopped after each test.
 */
@Config(shadows = {ScooterLink.ShadowLinkedGattServer.class, ScooterLink.ShadowLinkedBluetoothAdapter.class})
public abstract class UnlockedScooterTest {
    protected static final String SCOOTER_MAC = "00:01:02:03:04:09";

    private final boolean classic;
    private final boolean unlock;
    protected ScooterStandIn scooter;
    protected ScooterLink link;
    protected ServiceController<ScooterBTService> controller;
    /** The main pages launchMain started: each ends with its case, so its home refreshes don't run on into the next. */
    private static final List<ActivityController<MainActivity>> launched = new ArrayList<>();
    protected ScooterServiceBinder binder;

    static {
        // A device has Android's key store, where the service sets up the app's encryption when it
        // starts (the device key of a key change, the token and e-mail are stored encrypted).
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    protected UnlockedScooterTest() {
        this(false, true);
    }

    /** classic: a classic scooter instead of a BLE-only one; unlock: false leaves it locked. */
    protected UnlockedScooterTest(boolean classic, boolean unlock) {
        this.classic = classic;
        this.unlock = unlock;
    }

    /** Waits until the status store's combined sync has ended: a refresh made while it runs starts none. */
    protected static void awaitStatusSyncEnd() {
        Object store = App.getDIComponent().getBTScooterInfoRepository();
        await(() -> {
            io.reactivex.disposables.Disposable sync = ReflectionHelpers.getField(store, "syncSubscription");
            return sync == null || sync.isDisposed();
        });
    }

    protected static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            // The app's handler threads post with delays on the test clock: it moves with real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The default scooter's app features: classic link (14), or BLE-only (101) with handlebar lock (28), 17 and 23. */
    protected int[] appFeatures() {
        return classic ? new int[]{14} : new int[]{17, 23, 28, 101};
    }

    @Before
    public void setUp() {
        // Robolectric empties the settings' pending writes and their waiters between cases without
        // QueuedWork's lock; a waiter whose write the last case's background work queued just then
        // stays behind, and this case's next settings write (its BLE thread's) waits on it for good.
        synchronized (ReflectionHelpers.<Object>getStaticField(QueuedWork.class, "sLock")) {
            ReflectionHelpers.<List<?>>getStaticField(QueuedWork.class, "sFinishers").clear();
        }
        // The singletons outlive a test method; each one starts from its own application.
        ReflectionHelpers.setStaticField(AppConfig.class, "_this", null);
        ReflectionHelpers.setStaticField(ScooterServiceBinder.class, "instance", null);
        ReflectionHelpers.setStaticField(ScooterBTService.class, "lastCommandTime", 0L);
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().init(app);
        ScooterData data = new ScooterData();
        data.setId(UUID.randomUUID());
        data.setBtMac(SCOOTER_MAC);
        byte[] features = new byte[16];
        for (int bit : appFeatures()) {
            features[bit >> 3] |= (byte) (1 << (bit & 7));
        }
        ReflectionHelpers.setField(data, "AppFeatures", features);
        AppConfig.getInstance().setDefScooter(data);
        if (classic) {
            AppConfig.getInstance().setBtPaired(System.currentTimeMillis());
        } else {
            AppConfig.getInstance().setBlePairedId(SCOOTER_MAC);
        }
        AppConfig.getInstance().setPeripheralSupport(true);
        // A phone with BLE: the service checks the feature again when it starts its links.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);

        scooter = new ScooterStandIn(SCOOTER_MAC);
        link = new ScooterLink(scooter);
        shadowOf(link.getDevice()).setBondState(BluetoothDevice.BOND_BONDED);
        if (classic) shadowOf(adapter).setBondedDevices(Collections.singleton(link.getDevice()));
        Robolectric.setupContentProvider(AppProvider.class, "com.galmetia.smartclient");
        controller = Robolectric.buildService(ScooterBTService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScooterBTService.class), controller.get().onBind(new Intent()));
        binder = ScooterServiceBinder.getInstance();
        binder.bindServer(app);
        controller.startCommand(0, 1);
        await(() -> link.isServerUp() && (!classic || link.isClassicListening()));
        link.connect();
        if (!classic) {
            // A BLE-only scooter announces itself; the phone then asks for its state.
            link.send(scooter.pairedNotice());
            await(() -> scooter.getReceived().size() > 0);
            link.send(scooter.engineReport());
        }
        await(() -> binder.isScooterLockedConnect() && controller.get().getConnectState() == 1);
        if (unlock) {
            assertTrue(binder.doUnlock());
            await(() -> binder.isScooterUnlockedConnect());
        }
    }

    /**
     * The scooter links again to the phone's restarted server: it connects, announces itself,
     * waits until the phone asks for its state and then reports its engine.
     */
    protected void scooterLinksAgain() {
        link.connect();
        int sent = scooter.getReceived().size();
        link.send(scooter.pairedNotice());
        await(() -> scooter.getReceived().size() > sent);
        link.send(scooter.engineReport());
    }

    /**
     * The rider signed in on the replacement web service (its state fresh); the default scooter is
     * a Bx, with the given id (null keeps its own).
     */
    protected static void signInWithBx(UUID id) {
        WebServiceTestSupport.pointAppAtServer();
        WebServiceTestSupport.login();
        ScooterData data = AppConfig.getInstance().getDefScooter();
        if (id != null) {
            data.setId(id);
        }
        ScooterModel model = new ScooterModel();
        model.Name = "Bx";
        ReflectionHelpers.setField(data, "Model", model);
        AppConfig.getInstance().setDefScooter(data);
    }

    /**
     * Signed in with the stand-in as the account's Bx, as a finished login and pairing leave it: the
     * account's plates stored; the server knows the scooter as the stand-in paired with this phone
     * (its address, its app features and this phone's pair id), and the default scooter is the
     * server's data of it with its plate, as the login stores it; the scooter bonded, its pairing
     * time stored.
     */
    protected void signInAsThePairedBx() {
        signInAsThePaired(WebServiceTestSupport.BX_SCOOTER, "EAA-1234");
    }

    /** As signInAsThePairedBx, with the account's scooter of this id and plate as the stand-in. */
    protected void signInAsThePaired(UUID id, String plate) {
        signInWithBx(id);
        AppConfig.getInstance().setEmail(WebServiceTestSupport.EMAIL);
        WebServiceTestSupport.Outcome plates = new WebServiceTestSupport.Outcome();
        new RefreshScooterTask(App.getDIComponent(), plates).execute();
        AppConfig.getInstance().setPlates((PlateData[]) plates.await().succeeded().data);
        ScooterData data = AppConfig.getInstance().getDefScooter();
        JsonObject known = null;
        for (JsonElement s : ReplacementServer.state().getAsJsonArray("scooters")) {
            if (id.toString().equals(s.getAsJsonObject().get("Id").getAsString())) known = s.getAsJsonObject();
        }
        pairOnServer(known, ReflectionHelpers.getField(data, "AppFeatures"));
        WebServiceTestSupport.Outcome fetched = new WebServiceTestSupport.Outcome();
        new GetScooterDataTask(App.getDIComponent(), plate, id, fetched).execute();
        AppConfig.getInstance().setDefScooter((ScooterData) fetched.await().succeeded().data);
        AppConfig.getInstance().setInitialized(true);
        AppConfig.getInstance().setLandingPageIntroShown(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(link.getDevice()));
        AppConfig.getInstance().setBtPaired(System.currentTimeMillis());
    }

    /** The server's scooter entry is the stand-in paired with this phone: its address, these app features and this phone's pair id. */
    protected static void pairOnServer(JsonObject scooter, byte[] features) {
        scooter.addProperty("BtMac", "AAECAwQJ");
        scooter.addProperty("AppFeatures", Base64.getEncoder().encodeToString(features));
        scooter.addProperty("PairId", Utils.getDeviceInfo());
    }

    /**
     * Signed in on the replacement web service as a finished login leaves it, keeping the stand-in
     * as the default scooter (the service is already linked to it).
     */
    protected static void signInKeepingTheStandIn() {
        AppStart.pointAtServer();
        WebServiceTestSupport.login();
        AppConfig.getInstance().setEmail(WebServiceTestSupport.EMAIL);
        AppConfig.getInstance().setInitialized(true);
        AppConfig.getInstance().setLandingPageIntroShown(true);
    }

    /**
     * Starts the activity of the launcher intent on the scooter service bound here; the manifest's
     * Firebase start-up provider is created first, as a device does at the process start.
     */
    protected static MainActivity launchMain() {
        Application app = RuntimeEnvironment.getApplication();
        return launchMain(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts MainActivity with the intent (the launcher's, or one a widget or notification sends), as launchMain() does. */
    protected static MainActivity launchMain(Intent intent) {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        launched.add(main);
        return main.get();
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> main : launched) {
            if (!main.get().isDestroyed()) main.pause().stop().destroy();
        }
        launched.clear();
        controller.destroy();
        link.close();
        ReplacementServer.stop();
    }
}
