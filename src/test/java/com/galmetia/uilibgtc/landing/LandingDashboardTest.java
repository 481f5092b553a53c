/*
 * Builds the landing view model through GtuViewModelFactory from a cloud status model, a BLE data
 * store and a contract repository, and checks how it merges their states. The first test inflates
 * the data-bound panel with its two adapters and a command listener, feeds battery, connection and
 * fault through the BLE store, then reads the bound cards and control bar. The other tests drive
 * the view model on its own: both links dropping, a cleared model, and an older cloud report
 * against a newer BLE state, plus one AbnormalAdapter delete without a position.
 */
package com.galmetia.uilibgtc.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.RecyclerView;

import com.galmetia.contract.ContractRepository;
import com.galmetia.uilibgtc.R;
import com.galmetia.uilibgtc.databinding.MainPanelBinding;
import com.galmetia.uilibgtc.view.adapter.AbnormalAdapter;
import com.galmetia.uilibgtc.view.adapter.ActionItemAdapter;
import com.galmetia.uilibgtc.view.adapter.ControlBarAdapter;
import com.galmetia.uilibgtc.view.binding.BindingMapper;
import com.galmetia.uilibgtc.view.component.LockItemView;
import com.galmetia.uilibgtc.view.component.RemoteControlItemView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.api.ApiService;
import app.maintenance.BatteryInfo;
import app.maintenance.HealthStatus;
import app.maintenance.Resource;
import app.maintenance.ScooterAbnormal;
import app.scooter.cache.AbnormalScooterSource;
import app.scooter.cache.ScooterDataStore;
import app.scooter.cache.ScooterStatusViewModel;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import scooter.api.ScooterApi;
import scooter.domain.ScooterEvent;
import com.galmetia.shared.data.remote.responses.ScooterInfo;

/**
 * The home dashboard: header, status cards and remote-control bar bound to the landing view model,
 * fed from the scooter over BLE, with taps handed to the app's command listener.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingDashboardTest {

    /** What the app's BLE repository (BTScooterInfoRepository) fills in from the scooter. */
    static class BleScooter extends ScooterDataStore {
        /**
         * Counts refresh calls; startUpdates and stopUpdates do nothing, so the store changes only
         * through the setters the tests call.
         */
        int refreshes;
        @Override public void refresh() { refreshes++; }
        @Override public void stopUpdates() { }
        @Override public void startUpdates() { }
    }

    static class Contract extends ContractRepository {
        /**
         * A no-op, so the usage sync does nothing in these tests.
         */
        @Override public void syncCurrentUsage(String scooterInfoId, UUID scooterId) { }
    }

    static class Commands extends RemoteControlItemView.RemoteControlClickListener {
        /**
         * Each click handler appends a fixed name, so the list shows which commands were sent and
         * in what order.
         */
        final List<String> sent = new ArrayList<>();
        @Override public void onTrunkClick() { sent.add("trunk"); }
        @Override public void onLockClick() { sent.add("lock"); }
        @Override public void onUnlockClick() { sent.add("unlock"); }
        @Override public void onFindScooterClick() { sent.add("find"); }
        @Override public void onHornClick() { sent.add("horn"); }
        @Override public void onLightClick() { sent.add("light"); }
        @Override public void onSecurityLockClick() { sent.add("securityLock"); }
        @Override public void onSecurityUnlockClick() { sent.add("securityUnlock"); }
    }

    private static void idle() {
        // Runs all tasks queued on the main looper, such as values posted to LiveData, before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cloud's scooter state, its server unreachable. */
    private static ScooterStatusViewModel cloudState() {
        ScooterApi api = new Retrofit.Builder().baseUrl("http://127.0.0.1:9/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(ScooterApi.class);
        return new ScooterStatusViewModel(api, new app.scooter.cache.CacheHelper(RuntimeEnvironment.getApplication()) { });
    }

    @Test
    public void showsTheScooterFromBleAndSendsItsCommands() {
        // bound while the screen is being created, as LandingFragment does in onViewCreated
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).create();
        FragmentActivity activity = screen.get();
        ScooterApi api = new Retrofit.Builder().baseUrl("http://127.0.0.1:9/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(ScooterApi.class);
        BleScooter ble = new BleScooter();
        // The factory takes the cloud model, the BLE store and the contract, in that order; ble is
        // the same store the test feeds below.
        LandingViewModel model = new GtuViewModelFactory(
                new ScooterStatusViewModel(api, new app.scooter.cache.CacheHelper(activity) { }), ble, new Contract())
                .create(LandingViewModel.class);
        // as DefScooterChangeHandler hands on the default scooter
        model.setScooterId("EAA-1234");
        model.setScooterName("EAA-1234");
        model.setUiState(ControlBarAdapter.ConnectionType.CONNECT);

        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(activity,
                com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar));
        // BindingMapper is passed as the data binding component, which the layout's binding
        // adapters are taken from.
        MainPanelBinding bind = DataBindingUtil.inflate(inflater, R.layout.layout_landing_gtu, null, false, new BindingMapper());
        Commands commands = new Commands();
        // Without a lifecycle owner the binding would not observe the view model's LiveData, and
        // the bound views would not follow it.
        bind.setLifecycleOwner(activity);
        bind.setViewModel(model);
        bind.setListener(commands);
        // LandingFragment hands itself in here (it opens the route to the parked scooter)
        bind.setFormatter(location -> { });
        bind.listPanel.list.setAdapter(new ActionItemAdapter());
        // Starts in CONNECT, matching the UI state set on the model above.
        ControlBarAdapter bar = new ControlBarAdapter(ControlBarAdapter.ConnectionType.CONNECT);
        bar.setListener(commands);
        bind.list.setAdapter(bar);
        activity.setContentView(bind.getRoot());
        // The remaining lifecycle steps run only after the content view is set, so the lifecycle
        // owner reaches resumed with the bound views attached.
        screen.start().postCreate(null).resume().visible();

        DateTime now = DateTime.now();
        // Battery level 65 is expected to show as "65 %" in the first card; all three values carry
        // the same timestamp.
        ble.setBattery(new Resource<>(new BatteryInfo.BatteryLevel(65, 40.0), now));
        ble.setConnected(new Resource<>(true, now));
        ble.setScooterFault(new Resource<>(HealthStatus.ABNORMAL, now));
        // Idle, flush pending bindings, idle again, so that both the bound values and the lists'
        // rebinding have run before the views are read.
        idle();
        bind.executePendingBindings();
        idle();

        assertEquals("EAA-1234", bind.header.statusText.getText().toString());
        RecyclerView cards = bind.listPanel.list;
        // The test expects the battery card at position 0 and the diagnostic card at 1, where the
        // ABNORMAL fault shows the abnormal description.
        TextView battery = cards.getChildAt(0).findViewById(R.id.tv_item_description);
        assertEquals("65 %", battery.getText().toString());
        TextView diagnostic = cards.getChildAt(1).findViewById(R.id.tv_item_description);
        assertEquals(activity.getString(com.galmetia.uilibgtc.R.string.i_diagnostic_description_abnormal), diagnostic.getText().toString());

        // connected over BLE: trunk, lock and unlock, all enabled
        assertEquals(View.VISIBLE, bind.list.getVisibility());
        // Three children: trunk at 0, the lock item at 1 and unlock at 2.
        assertEquals(3, bind.list.getChildCount());
        View lock = bind.list.getChildAt(1);
        assertTrue(lock instanceof LockItemView);
        assertTrue(lock.isEnabled());
        // The click goes to the listener set on the bar, so exactly one "lock" entry is expected.
        lock.performClick();
        assertEquals(List.of("lock"), commands.sent);
    }

    @Test
    public void aDeleteTapOfAnItemAlreadyGoneAnnouncesNoRemoval() {
        // The source removes nothing and offers an empty LiveData, so the adapter's own list is
        // the only state in play.
        AbnormalScooterSource source = new AbnormalScooterSource() {
            @Override public void removeAbnormal(ScooterAbnormal abnormal) { }
            @Override public LiveData<List<ScooterAbnormal>> getScooterAbnormalObservable() { return new MutableLiveData<>(); }
        };
        // A dynamic proxy answers every ApiService call with null.
        ApiService messages = (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class<?>[]{ApiService.class}, (p, m, a) -> null);
        // A single item, so a wrong removal would empty the list.
        ArrayList<ScooterAbnormal> list = new ArrayList<>(List.of(new ScooterAbnormal.ScooterWarning(51, 1, DateTime.now())));
        AbnormalAdapter adapter = new AbnormalAdapter(new ScooterAbnormalViewModel(source, messages), list, (v, item) -> { });
        List<Integer> removed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Records the start position of each removal announced to observers.
            @Override public void onItemRangeRemoved(int start, int count) { removed.add(start); }
        });

        // the holder's position once its item is gone (a second tap during the removal)
        adapter.onItemDelete(RecyclerView.NO_POSITION);
        // NO_POSITION must remove nothing: the item stays and no removal is announced.
        assertEquals(1, adapter.getItemCount());
        assertEquals(List.of(), removed);
    }

    @Test
    public void theScooterShowsDisconnectedOnceBleAndCloudLinksBothDrop() {
        ScooterStatusViewModel gtu = cloudState();
        LandingViewModel model = new GtuViewModelFactory(gtu, new BleScooter(), new Contract()).create(LandingViewModel.class);
        // Observed forever so the LiveData is active and keeps updating while no view observes it.
        model.getConnectedState().observeForever(connected -> { });
        // Cloud, device network and BLE links all start as connected.
        gtu.getConnected().setValue(true);
        model.setDeviceNetworkConnected(true);
        model.setBtConnected(true);
        idle();

        // the BLE link drops, and the cloud's link right after it
        model.setBtConnected(false);
        // Runs only the first queued task, so the cloud's drop comes while later work from the BLE
        // drop may still be queued; the final idle runs the rest.
        shadowOf(Looper.getMainLooper()).runOneTask();
        gtu.getConnected().setValue(false);
        idle();
        // Comparing with a boxed false means a null value fails too.
        assertEquals(false, model.getConnectedState().getValue());
    }

    @Test
    public void aClearedModelNoLongerFollowsTheScooter() {
        ScooterStatusViewModel gtu = cloudState();
        BleScooter ble = new BleScooter();
        // The ViewModelStore plays the screen; clearing it clears every model it holds, as a
        // finished screen does.
        ViewModelStore screen = new ViewModelStore();
        LandingViewModel model = new ViewModelProvider(screen, new GtuViewModelFactory(gtu, ble, new Contract())).get(LandingViewModel.class);
        // the screen is finished for good, while the app's repositories live on
        screen.clear();

        // The BLE store lives on and changes after the clear; the model is expected not to pick it
        // up.
        ble.setConnected(new Resource<>(true, DateTime.now()));
        idle();
        assertFalse(model.isBtConnected());
    }

    @Test
    public void anOlderCloudStateDoesNotOverwriteANewerBleState() {
        ScooterStatusViewModel gtu = cloudState();
        BleScooter ble = new BleScooter();
        LandingViewModel model = new GtuViewModelFactory(gtu, ble, new Contract()).create(LandingViewModel.class);
        // the header binding observes it
        model.getScooterStateLive().observeForever(state -> { });

        DateTime now = DateTime.now();
        ble.setBattery(new Resource<>(new BatteryInfo.BatteryLevel(65, 40.0), now));
        // The BLE side reports Lock, at the same time now as its battery value.
        model.setBtScooterState(ScooterEvent.Lock);
        idle();
        // the cloud's report (scooter unlocked) was taken ten minutes before the scooter's own
        gtu.getScooterInfo().setValue(new ScooterInfo(78, 3, 0, 54.5, now.minusMinutes(10), 0, 280, 300));
        idle();
        // The newer BLE Lock is expected to win over the cloud's report from ten minutes earlier.
        assertEquals(ScooterEvent.Lock, model.getScooterStateLive().getValue());
    }
}
