/*
 * A periodic sync task built on IntervalTask, constructed with 0, 1 and TimeUnit.MINUTES, and
 * created only through TaskFactory, which holds one instance. The GTU path checks app feature 32,
 * loads a valid OAuth2 token and the default scooter id in parallel, zips them into SyncParams and
 * delivers them on the main thread to the status view model. The contract path reads the default
 * scooter id on an io thread and asks the contract repository to sync current usage. The two
 * Disposable fields are shared between ticks, sync() and onStop.
 */
package com.galmetia.smartclient.customize;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.auth.TokenProvider;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.galmetia.contract.ContractRepository;
import app.scooter.cache.ScooterDataStore;
import app.scooter.cache.ScooterStatusViewModel;
import app.log.AppLog;
import app.monitor.IntervalTask;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Each tick starts the scooter data store sync, the GTU info sync and the contract usage sync;
 * onStop stops the store sync and disposes whichever subscriptions exist.
 */
public class IntervalInfoSyncTask extends IntervalTask {
    private final ScooterStatusViewModel infoStore;
    private final ScooterDataStore taskHelper;
    private final ContractRepository usageSyncer;
    /**
     * Each of these holds the latest subscription for its path; onStop disposes whichever exist.
     */
    private Disposable contractSyncSubscription;
    private Disposable gtuSyncSubscription;

    /**
     * Private, so TaskFactory is the only way to obtain an instance.
     */
    private IntervalInfoSyncTask(ScooterStatusViewModel infoStore, ScooterDataStore taskHelper, ContractRepository usageSyncer) {
        super(0, 1, TimeUnit.MINUTES);
        this.infoStore = infoStore;
        this.taskHelper = taskHelper;
        this.usageSyncer = usageSyncer;
    }

    /**
     * Runs on the main thread because of observeOn; both loads get the same scooter id string and
     * access token.
     */
    private void applyGtuInfo(SyncParams params) {
        infoStore.loadScooterInfo(params.scooterId, params.accessToken);
        infoStore.loadLocation(params.scooterId, params.accessToken);
    }


    private void syncUsage(UUID id) {
        usageSyncer.syncCurrentUsage("", id);
    }


    private void syncContract() {
        // Deferred so the default scooter is read when the subscription starts on the io thread,
        // not when syncContract is called. A missing scooter or id becomes an InvalidData error,
        // which is only logged. Each call replaces the stored subscription without any in-progress
        // check.
        contractSyncSubscription = Single.defer(() -> {
                    ScooterData data = AppConfig.getInstance().getDefScooter();
                    UUID id = data == null ? null : data.getId();
                    return id == null ? Single.<UUID>error(new GalmetiaException.InvalidData("With out ScooterID")) : Single.just(id);
                })
                .subscribeOn(Schedulers.io())
                .subscribe(this::syncUsage, e -> AppLog.debugTagged("IntervalInfoSyncManager", "syncContract failed... : " + e.getMessage()));
    }

    @Override
    public void onTick(long loc) {
        AppLog.debugTagged("IntervalInfoSyncManager", "onExecute : " + loc);
        syncGtuInfo();
        taskHelper.startUpdates();

        syncContract();
    }

    @Override
    public void onStop() {
        AppLog.debugTagged("IntervalInfoSyncManager", "onIntervalTaskStop");
        taskHelper.stopUpdates();

        if (gtuSyncSubscription != null) {
            gtuSyncSubscription.dispose();
        }

        if (contractSyncSubscription != null) {
            contractSyncSubscription.dispose();
        }
    }


    /**
     * Manual trigger that runs only the GTU path, subject to the same in-progress check as ticks.
     */
    public void sync() {
        syncGtuInfo();
    }

    public void syncGtuInfo() {
        // A new GTU sync starts only when there is no earlier subscription or it is disposed;
        // otherwise this tick is skipped and logged.
        if (gtuSyncSubscription == null || gtuSyncSubscription.isDisposed()) {

            // Single.just evaluates hasAppFeature(32) immediately at call time, not at
            // subscription. A false result throws inside flatMap, turning the chain into an error.
            // zipWith waits for both the token and the scooter id; if either side fails,
            // applyGtuInfo is not called and only the error message is logged. For example, a UUID
            // id and a token become SyncParams(uuid.toString(), token).
            gtuSyncSubscription = Single.just(CustomizeMgr.getInstance().hasAppFeature(32))
                    .flatMap(ok -> {
                        if (ok) {
                            return TokenProvider.loadValidToken().map(OAuth2TokenData::accessTokenString);
                        } else {
                            throw new Exception("Not Support Gtu");
                        }
                    })
                    .zipWith(Single.defer(() -> {
                        // Deferred so the default scooter is read at subscription time on the new
                        // thread; no default scooter yields WithOutDefaultScooter.
                        ScooterData data = AppConfig.getInstance().getDefScooter();
                        if (data == null) {
                            return Single.<UUID>error(new GalmetiaException.WithOutDefaultScooter());
                        }
                        return Single.just(data.getId());
                    }), (String token, UUID uuid) -> new SyncParams(uuid.toString(), token))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::applyGtuInfo,
                            e -> AppLog.debugTagged("IntervalInfoSyncManager", "sync gtu info not finish : " + e.getMessage()));


        } else {
            AppLog.debugTagged("IntervalInfoSyncManager", "gtu are syncing skip...");


        }
    }

    /**
     * The task is built once in the constructor, so every getTask call returns the same instance
     * and its subscription state.
     */
    public static class TaskFactory {
        private final IntervalInfoSyncTask task;

        public TaskFactory(ScooterStatusViewModel infoStore, ScooterDataStore taskHelper, ContractRepository usageSyncer) {
            task = new IntervalInfoSyncTask(infoStore, taskHelper, usageSyncer);
        }

        public IntervalInfoSyncTask getTask() {
            return task;
        }
    }

    /**
     * Carries the scooter id string and access token from the zip step to applyGtuInfo.
     */
    private static class SyncParams {
        private SyncParams(String scooterId, String accessToken) {
            this.scooterId = scooterId;
            this.accessToken = accessToken;
        }

        String scooterId;
        String accessToken;
    }
}
