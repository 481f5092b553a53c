package com.galmetia.smartclient.customize;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.auth.TokenProvider;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import core.app.contract.ContractRepository;
import app.scooter.cache.ScooterDataStore;
import app.scooter.cache.ScooterStatusViewModel;
import app.log.AppLog;
import app.monitor.IntervalTask;

import m.a.m_2;

/**
 * Each tick starts the scooter data store sync, the GTU info sync and the contract usage sync;
 * onStop stops the store sync and calls e() on whichever subscriptions exist.
 */
public class IntervalInfoSyncTask extends IntervalTask {
    private final ScooterStatusViewModel infoStore;
    private final ScooterDataStore taskHelper;
    private final ContractRepository usageSyncer;
    private m.a.s.b contractSyncSubscription;
    private m.a.s.b gtuSyncSubscription;

    private IntervalInfoSyncTask(ScooterStatusViewModel infoStore, ScooterDataStore taskHelper, ContractRepository usageSyncer) {
        super(0, 1, TimeUnit.MINUTES);
        this.infoStore = infoStore;
        this.taskHelper = taskHelper;
        this.usageSyncer = usageSyncer;
    }

    /**
     * Scooter info and location are both loaded for the same scooter id with the same access
     * token.
     */
    private void applyGtuInfo(SyncParams params) {
        infoStore.loadScooterInfo(params.scooterId, params.accessToken);
        infoStore.loadLocation(params.scooterId, params.accessToken);
    }


    private void syncUsage(UUID id) {
        usageSyncer.syncCurrentUsage("", id);
    }


    private void syncContract() {
        // This runs on every tick and reassigns the field, so onStop only reaches the most recent
        // contract subscription. A null id ends the chain with InvalidData, which is only logged.
        contractSyncSubscription = m_2.o(AppConfig.getInstance().getDefScooter().getId())
                .n(id -> id == null ? m_2.l(new GalmetiaException.InvalidData("With out ScooterID")) : m_2.o(id))
                .z(m.a.y.a.b())
                .x(this::syncUsage, e -> AppLog.debugTagged("IntervalInfoSyncManager", "syncContract failed... : " + e.getMessage()));
    }

    @Override
    public void onTick(long loc) {
        AppLog.debugTagged("IntervalInfoSyncManager", "onExecute : " + loc);
        syncGtuInfo();
        taskHelper.startSync();

        syncContract();
    }

    @Override
    public void onStop() {
        AppLog.debugTagged("IntervalInfoSyncManager", "onIntervalTaskStop");
        taskHelper.stopSync();

        if (gtuSyncSubscription != null) {
            gtuSyncSubscription.e();
        }

        if (contractSyncSubscription != null) {
            contractSyncSubscription.e();
        }
    }


    public void syncGtuInfo() {
        // A new GTU sync starts only when there is no earlier subscription or b() returns true on
        // it; otherwise this tick is skipped and logged.
        if (gtuSyncSubscription == null || gtuSyncSubscription.b()) {

            gtuSyncSubscription = m_2.o(CustomizeMgr.getInstance().hasAppFeature(32))
                    .n(ok -> {
                        if (ok) {
                            return TokenProvider.loadValidToken().p(OAuth2TokenData::accessTokenString);
                        } else {
                            // Without app feature 32 the chain ends in this error, which the error
                            // handler only logs, so no info or location is loaded.
                            throw new Exception("Not Support Gtu");
                        }
                    })
                    .G(m_2.o(AppConfig.getInstance().getDefScooter()).p(data -> {
                        // Without a default scooter the chain ends with WithOutDefaultScooter,
                        // which is logged the same way.
                        if (data == null) {
                            throw new GalmetiaException.WithOutDefaultScooter();
                        }
                        return data.getId();
                    }), (token, uuid) -> new SyncParams(uuid.toString(), token))
                    .z(m.a.y.a.c())
                    .q(m.a.r.b.a.a())
                    .x(this::applyGtuInfo,
                            e -> AppLog.debugTagged("IntervalInfoSyncManager", "sync gtu info not finish : " + e.getMessage()));


        } else {
            AppLog.debugTagged("IntervalInfoSyncManager", "gtu are syncing skip...");


        }
    }

    /**
     * The task is built once here and getTask always returns that same instance.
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
     * Pairs the default scooter's UUID, as a string, with the access token.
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
