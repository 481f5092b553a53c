/*
 * Keeps the inherited scooter data store filled from Bluetooth queries made through
 * ScooterTaskProvider and from values held in AppConfig. refresh starts one combined sync unless
 * one is still running, then sets the paired, locked, connected and location values directly. The
 * combined sync subscribes five Single sources one after another: battery capacity, rental status,
 * fault, TPMS and mileage. Failures are turned into completion so the chain goes on. Each source
 * writes its result, stamped with the current time, into the store from its doOnSuccess callback,
 * and stopUpdates disposes the running sync.
 */
package com.galmetia.smartclient.btservice;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;
import com.galmetia.smartclient.btservice.task.ScooterTaskProvider;
import com.galmetia.smartclient.data.wrapper.BTCommandInfoToMaintenance;
import com.galmetia.smartclient.data.wrapper.LocationToInfoWithTimeSync;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.settings.SettingsPage2;

import java.util.concurrent.TimeUnit;

import app.maintenance.BatteryCharge;
import app.maintenance.BatteryInfo;
import app.maintenance.HealthStatus;
import app.maintenance.Resource;
import app.maintenance.TpmsReport;
import app.scooter.cache.ScooterDataStore;
import static app.log.AppLog.debugTagged;
import scooter.domain.LockState;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.joda.time.DateTime;

public class BTScooterInfoRepository extends ScooterDataStore {
    /**
     * When true, batteryCapacitySource skips the Bluetooth query and emits a fixed full-charge
     * reading after 300 ms; the other sources are unaffected.
     */
    public boolean mockMode = false;

    /**
     * Unit for every timeout value here, so each 800 means 800 ms; debounceUnit shares it, making
     * the 1000 delay in startCombinedSync one second.
     */
    private static final TimeUnit timeoutUnit = TimeUnit.MILLISECONDS;
    private static final TimeUnit debounceUnit = timeoutUnit;

    /**
     * Holds the combined sync's disposable; refresh checks it to avoid starting a second sync, and
     * stopUpdates disposes it.
     */
    private Disposable syncSubscription;
    /**
     * Set on the first successful rental status reply and not cleared anywhere in this class.
     */
    private boolean rentalReady = false;

    /**
     * Battery capacity source; a real query that takes longer than 800 ms fails with a timeout,
     * which is logged and then swallowed by the combined sync.
     */
    private Single<Resource<BatteryInfo>> batteryCapacitySource() {
        if (mockMode) {
            return
                Single.just(new Resource<BatteryInfo>(new BatteryCharge.FullCharged(40, 65d) , DateTime.now()))
                   .delay(300, TimeUnit.MILLISECONDS)
                   .doOnSuccess(this::onMockBatteryCapacity)
                   .subscribeOn(Schedulers.io())
                   .observeOn(AndroidSchedulers.mainThread());
        } else {
            return
                ScooterTaskProvider
                    .getBatteryCapacity()
                    .timeout(800, timeoutUnit)
                    .doOnSuccess(this::onBatteryCapacity)
                    .doOnError(this::onBatteryCapacityError)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    private void onMockBatteryCapacity(Resource<BatteryInfo> batteryInfoResource) {
        debugTagged("syncBatteryCapacity", "Mock charging getBatteryCapacity doOnSuccess : " + batteryInfoResource);
        setBattery(batteryInfoResource);
    }

    private void onBatteryCapacity(Resource<BatteryInfo> batteryInfoResource) {
        debugTagged("syncBatteryCapacity", "getBatteryCapacity doOnSuccess : " + batteryInfoResource);

        setBattery(batteryInfoResource);
    }

    private void onBatteryCapacityError(Throwable throwable) {
        logFailure("syncBatteryCapacity", throwable);
    }

    private void onTpms(TpmsReport TPMSInfo) {
        debugTagged("BTScooterInfoRepository", "syncTPMSData success  : " + TPMSInfo);
        setTpmsStatus(new Resource<>(TPMSInfo, DateTime.now()));
    }

    private void onTpmsError(Throwable throwable) {
        logFailure("syncTPMSData", throwable);
    }

    private void onMileage(Long total) throws GalmetiaException.WithOutDefaultScooter {
        debugTagged("BTScooterInfoRepository", "Total mileage : " + total);

        setMileage(new Resource<>(total, DateTime.now()));
        setMaintenanceInfo(new Resource<>(BTCommandInfoToMaintenance.parserResult(total), DateTime.now()));
    }

    private void onFault(HealthStatus healthState) {
        setScooterFault(new Resource<>(healthState, DateTime.now()));
    }

    private void onFaultError(Throwable throwable) {
        logFailure("syncScooterFault", throwable);
    }

    private void onStateUpdate(Boolean state) {
        setPairedState(new Resource<>(state, DateTime.now()));
    }

    private void onStateError(Throwable throwable) {
        logFailure("BTScooterInfoRepository", throwable);
    }

    /**
     * Stores the trunk lock state decoded from the reply's code and the battery level with
     * remaining mileage, then may also overwrite the battery capacity value.
     */
    private void onRentalStatus(String tag, ScooterInfoCommand rentalStatus) {
        debugTagged(tag, "getRentalStatus doOnSuccess : " + rentalStatus);
        rentalReady = true;

        setTrunkState(new Resource<>(LockState.Companion.fromCode(rentalStatus.getTrunkStatus()), DateTime.now()));
        setBatteryStatus(new Resource<>(new BatteryInfo.BatteryMileage(rentalStatus.getBatteryLevel(), rentalStatus.getRemainMileage()), DateTime.now()));

        // fall back to the rental status battery level when the capacity data is stale
        Resource<BatteryInfo> capacity = getBattery().getValue();
        // Rental status runs right after battery capacity, so a capacity reading that just
        // succeeded is fresh and is kept; if that query failed and the stored value is older than
        // 10 s, the rental level replaces it.
        if(isStale(capacity) && rentalReady)
            setBattery(new Resource<>(new BatteryInfo.BatteryLevel(rentalStatus.getBatteryLevel(), rentalStatus.getRemainMileage()), DateTime.now()));
    }

    // stale when missing or collected more than 10 seconds ago
    private boolean isStale(Resource<BatteryInfo> capacity) {
        if(capacity == null) return true;
        DateTime capacityCollectedTime = capacity.getUpdateTime();
        if(capacityCollectedTime == null) return true;
        // Example: a value updated 11 s ago plus 10000 ms is still 1 s in the past, so it is
        // stale; one updated 9 s ago lands 1 s in the future and stays fresh.
        return capacityCollectedTime.plus(10000).isBefore(DateTime.now());
    }

    private void onRentalError(String tag, Throwable throwable) {
        logFailure(tag, throwable);
    }

    private void logFailure(String operation, Throwable throwable) {
        debugTagged("BTScooterInfoRepository", "get " + operation + " failed... \n" + throwable.getMessage());
    }

    private void startCombinedSync() {
        long timeStart = System.currentTimeMillis();
        // All five sources are built when this array is created, so mileageSource reads the
        // connect state and the cached mileage fallback now, not when its turn comes.
        // concatMapMaybe subscribes each source only after the previous one finishes. It holds
        // each success back 1 s, and onErrorComplete turns a failure into completion so later
        // sources still run.
        syncSubscription = Observable.fromArray(new Single[]{
                batteryCapacitySource(),
                rentalStatusSource("Rental"),
                faultSource(),
                tpmsSource(),
                mileageSource()})
              .concatMapMaybe(subscriber -> subscriber.delay(1000, debounceUnit).toMaybe().onErrorComplete())
              .forEach(result -> debugTagged("BTScooterInfoRepository", "Single : " + result + ", time diff = " + (System.currentTimeMillis() - timeStart)));
    }

    /**
     * The tag is passed through to the success and failure logs.
     */
    private Single<ScooterInfoCommand> rentalStatusSource(String tag) {
        return
            ScooterTaskProvider
                .getScooterBasicInfo()
                .doOnSubscribe(disposable -> debugTagged("BTScooterInfoRepository", "rentalStatusSingle OnSubscribe : " + DateTime.now()))
                .timeout(800, timeoutUnit)
                .doOnSuccess(rentalStatus -> onRentalStatus(tag, rentalStatus))
                .doOnError(throwable -> onRentalError(tag, throwable));
    }

    /**
     * The health query result is stored as the scooter fault state; failures are only logged.
     */
    private Single<HealthStatus> faultSource() {
        return
            ScooterTaskProvider
                .getBatteryHealth()
                .timeout(800, timeoutUnit)
                .doOnSuccess(healthState -> onFault(healthState))
                .doOnError(throwable -> onFaultError(throwable));
    }

    private Single<Long> mileageSource() {
        // When the connect check is true, the value comes from getSpeedLimit; otherwise the Single
        // fails with IllegalConnectStateException and falls back to the cached value.
        return Single.just(ScooterServiceBinder.getInstance().isScooterUnlockedConnect())
                .flatMap(isLocked -> isLocked ? ScooterTaskProvider.getSpeedLimit() : Single.error(new GalmetiaException.IllegalConnectStateException()))
                .timeout(800, timeoutUnit)
                .doOnError(throwable -> {
                    debugTagged("BTScooterInfoRepository", "get total mileage from bt failed : " + throwable);
                    debugTagged("BTScooterInfoRepository", "try get TotalMileage from BTCache");
                })
                .map(total -> total / 10)
                .doOnSuccess(TotalMileage_Temp -> AppConfig.getInstance().setMaintenanceMileage(TotalMileage_Temp))
                .onErrorReturnItem(AppConfig.getInstance().getMaintenanceMileage())
                .map(total -> total.longValue())
                .doOnSuccess(total -> onMileage(total));
    }

    /**
     * Unlike rental status and fault, this source is subscribed on the io scheduler.
     */
    private Single<TpmsReport> tpmsSource() {
        return
            ScooterTaskProvider
                .getTpmsStatus()
                .timeout(800, timeoutUnit)
                .doOnSuccess(TPMSInfo -> onTpms(TPMSInfo))
                .doOnError(throwable -> onTpmsError(throwable))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public void stopUpdates() {
        debugTagged("BTScooterInfoRepository", "stopSync");
        // Disposing cancels the source in progress and every source not yet reached. The reference
        // is kept, so refresh sees it as disposed and can start a new sync.
        if(syncSubscription != null) syncSubscription.dispose();
    }

    @Override
    public void startUpdates() {
        try {
            debugTagged("BTScooterInfoRepository", "syncLocation " + AppConfig.getInstance().getLastRidingLocation());
            // The last riding location from AppConfig is wrapped and stored; any exception is only
            // logged and leaves the stored location unchanged.
            setLocation(new LocationToInfoWithTimeSync().wrap(AppConfig.getInstance().getLastRidingLocation()));
        } catch (Exception e) {
            debugTagged("BTScooterInfoRepository", "update location fail : " + e);
        }
    }

    @Override
    public void refresh() {
        debugTagged("BTScooterInfoRepository", "syncAll");
        // A new combined sync starts only when none has been created yet or when
        // syncSubscription.isDisposed() returns true. Otherwise the running one is left alone.
        if(syncSubscription != null && !syncSubscription.isDisposed()) {
            debugTagged("BTScooterInfoRepository", "SyncAll are processing...");
        } else {
            startCombinedSync();
        }

        // These run on every refresh, even while a combined sync is still in progress.
        syncPowerStatus();
        syncBluetoothState();
        syncPlaceholder();
        syncChargingState();
        startUpdates();
    }

    public void syncChargingState() {
        // Stores true only when both static checks return true, stamped with the current time.
        setConnected(new Resource<>(AppConfig.isBluetoothNotReady() && SettingsPage2.isKeyChangedOrUnsupported(), DateTime.now()));
    }

    public void syncBluetoothState() {
        // The locked flag comes straight from the service binder's current connect state.
        setLocked(new Resource<>(ScooterServiceBinder.getInstance().isScooterLockedConnect(), DateTime.now()));
    }

    public void syncPowerStatus() {
        // The subscription is not kept, so stopUpdates cannot cancel this query; a failure is only
        // logged.
        ScooterTaskProvider
            .isBtPaired()
            .subscribeOn(Schedulers.io())
            .doOnSuccess(powerStatus -> onStateUpdate(powerStatus))
            .subscribe(o -> {}, throwable -> onStateError(throwable));

    }

    public void syncPlaceholder() {}
}
