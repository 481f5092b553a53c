/*
 * Runs periodic background sync while a lifecycle owner is resumed: onStateChanged turns ON_RESUME
 * into start() and ON_PAUSE into stop(). The onStarted and onStopped callbacks start and stop
 * three inner repeating tasks alongside the outer one. The outer tick starts usage polling and
 * updates region and ad data for a logged-in user with a scooter. The inner tasks fetch a GTU
 * access token and status, refresh the BT repository, and refresh status and the error mapping.
 * The Rx subscriptions syncDisposable and pollDisposable are the state shared between ticks and
 * the stop path.
 */
package com.galmetia.smartclient.managers;

import android.content.SharedPreferences;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.galmetia.scooter.repository.GtuRepository;
import com.galmetia.scooter.repository.BtRepository;
import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.shared.utils.RepeatingTask;
import com.galmetia.smartclient.auth.TokenService;
import com.galmetia.smartclient.data.request.GTURequestData;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.task.DownloadErrorMappingTask;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.model.LocaleSettings;
import com.galmetia.smartclient.SmartClientManager;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import usage.UsageService;

import region.RegionManager;

import logging.Logger;

import reactive.Deferred;
import reactive.DeferredSource;

import disposable.PairingStateMachine;

import config.AdConfig;
import com.galmetia.smartclient.customize.CustomizeMgr;

public class IntervalInfoSyncManager extends RepeatingTask implements LifecycleEventObserver, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Builds exactly one manager in its constructor; create returns that same instance on every
     * call rather than a new one.
     */
    public static class Factory {
        private final IntervalInfoSyncManager manager;

        public Factory(
                final GtuRepository scooterRepository,
                final BtRepository bt,
                final UsageService usageService
        ) {
            manager = new IntervalInfoSyncManager(scooterRepository, bt, usageService);
        }


        public IntervalInfoSyncManager create() {
            return manager;
        }
    }

    private final static String PREF_KEY_IGNORE_STATE_MODE = "AppSettings_gtu_ignore_cache_mode";

    private final GtuRepository scooterRepository;
    private boolean ignoreCacheMode;
    private final BtRepository usageRepository;
    private final UsageService usageService;

    private void logLifecycleState() {
        Logger.debug("", String.format("LifecycleOwner %s, IgnoreCacheMode %s",
                lifecycleState == Lifecycle.State.RESUMED ? "is resume" : "not resume",
                ignoreCacheMode ? "enabled" : "disabled"));
    }

    /* /////////////////////////////////
     * SharedPreferences 設定
     * ///////////////////////////////// */
    private void setIgnoreCacheMode(final boolean ignoreCacheMode) {
        this.ignoreCacheMode = ignoreCacheMode;
    }

    private boolean isIgnoreCacheKey(final String key) {
        return key.equalsIgnoreCase(PREF_KEY_IGNORE_STATE_MODE);
    }

    /**
     * Set only by handleResume and handlePause and read only for logging; it stays null until the
     * first resume or pause.
     */
    private Lifecycle.State lifecycleState;

    // Requests the GTU token every 5 seconds unless a request is still pending
    private final RepeatingTask syncTask = new RepeatingTask(0, 5, TimeUnit.SECONDS) {
        @Override
        public void onTick(long counter) {
            syncToken();
        }

        // Disposing an in-flight token request here keeps storeToken from running after the task
        // has stopped.
        @Override
        public void onStopped() {
            super.onStopped();
            if (syncDisposable != null) {
                syncDisposable.dispose();
            }
        }
    };

    private PairingStateMachine pollDisposable;

    // Refreshes the scooter repository every 60 seconds
    private final RepeatingTask scooterTask = new RepeatingTask(2, 60, TimeUnit.SECONDS) {
        @Override
        public void onTick(long counter) {
            usageRepository.refresh(false);
        }

        // Cancels any refresh still running in the repository when the task stops.
        @Override
        public void onStopped() {
            super.onStopped();
            usageRepository.cancel();
        }
    };

    // Runs the status refresh every minute and downloads the error mapping when not polling and in focus
    private final RepeatingTask cacheTask = new RepeatingTask(500, TimeUnit.MINUTES.toMillis(1), TimeUnit.MILLISECONDS) {

        // Both helper tasks are created once together with cacheTask and reused on every tick.
        private final com.galmetia.smartclient.helper.task.StatusRefreshTask refreshTask = new com.galmetia.smartclient.helper.task.StatusRefreshTask();
        private final DownloadErrorMappingTask errorMappingTask = new DownloadErrorMappingTask();

        @Override
        public void onTick(long counter) {
            refreshTask.refresh();

            checkDownloadErrors();
        }

        private void checkDownloadErrors() {
            final boolean keepPolling = SmartClientManager.getInstance().isKeepPolling();
            final boolean focusingOnApp = SmartClientManager.getInstance().isFocusingOnApp();
            if (!keepPolling && focusingOnApp) {
                errorMappingTask.execute();
            }
        }
    };

    private PairingStateMachine syncDisposable;

    /**
     * True before the first request or once the stored subscription reports itself disposed;
     * syncToken checks it so that it starts a new request only then.
     */
    private boolean isSyncIdle() {
        return syncDisposable == null || syncDisposable.isDisposed();
    }

    private IntervalInfoSyncManager(
            final GtuRepository scooterRepository,
            final BtRepository usageRepository,
            final UsageService usageService
    ) {
        // The outer task ticks once a minute, with the same argument layout as the inner tasks.
        super(1, TimeUnit.MINUTES.toSeconds(1), TimeUnit.SECONDS);

        ignoreCacheMode = AppSession.getInstance().isIgnoreCacheMode();

        this.scooterRepository = scooterRepository;
        this.usageRepository = usageRepository;
        this.usageService = usageService;
    }

    public void handleResume(final LifecycleOwner source) {
        // lifecycleState is assigned before start() so that logLifecycleState reports the value
        // just recorded.
        lifecycleState = source.getLifecycle().b();

        start();

        logLifecycleState();
    }

    /**
     * Mirror of handleResume for pausing; the log shows "not resume" for any state other than
     * RESUMED.
     */
    public void handlePause(final LifecycleOwner source) {
        lifecycleState = source.getLifecycle().b();

        stop();

        logLifecycleState();
    }

    /* /////////////////////////////////
     * Service 實作
     * ///////////////////////////////// */
    public void syncToken() {
        // Skipped while the previous request is still subscribed. A false feature check makes
        // fetchAccessToken throw, ending the chain early. Otherwise the access-token string is
        // zipped with the default scooter's id into a GTURequestData and handed to storeToken on
        // the main thread. Every error, including a missing scooter, goes to ignoreSyncError and
        // is dropped, and the next tick simply tries again.
        if (isSyncIdle()) {
            syncDisposable =
                // GTU support
                Deferred.just(CustomizeMgr.getInstance().hasAppFeature(32))

                    // token
                    .flatMap(IntervalInfoSyncManager::fetchAccessToken)

                    // scooter
                    .zipWith(
                            Deferred.just(new ScooterData[]{AppSession.getInstance().getDefaultScooter()})
                                    .map(IntervalInfoSyncManager::findDefaultScooterId),
                            IntervalInfoSyncManager::buildRequestData)

                    // sync
                    .subscribeOn(Schedulers.d())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::storeToken, IntervalInfoSyncManager::ignoreSyncError);
        }
    }

    /**
     * Takes the first element's id, so the one-element array built in syncToken yields the default
     * scooter's id; an empty array raises WithOutDefaultScooter into the error path.
     */
    private static UUID findDefaultScooterId(final ScooterData[] scooters) throws GalmetiaException.WithOutDefaultScooter {
        if (scooters.length == 0) {
            throw new GalmetiaException.WithOutDefaultScooter();
        } else {
            return scooters[0].getId();
        }
    }

    /**
     * A false flag throws, which ends the chain in ignoreSyncError instead of requesting a token.
     */
    private static DeferredSource fetchAccessToken(Boolean supported) throws Exception {
        if (!supported) {
            throw new Exception("Not Support Gtu");
        }
        return TokenService.fetchToken().map(OAuth2TokenData::accessTokenString);
    }

    /**
     * Turns a null id into an InvalidData error, so startPolling's success callback only ever
     * receives a non-null id.
     */
    private static DeferredSource requireScooterId(UUID scooterId) {
        return scooterId == null
               ? Deferred.error(new GalmetiaException.InvalidData("With out ScooterID"))
               : Deferred.just(scooterId);
    }

    private static void ignoreSyncError(Throwable ignore) {
    }

    /**
     * The token is stored on the repository before the status fetch that uses the same uuid and
     * token.
     */
    private void storeToken(final GTURequestData data) {
        scooterRepository.setToken(data.uuid, data.token);
        scooterRepository.fetchStatus(data.uuid, data.token);
    }

    private static GTURequestData buildRequestData(
            final String token,
            final UUID uuid
    ) {
        // Arguments arrive as token then uuid, matching the zipWith combiner, while GTURequestData
        // takes the uuid string first.
        return new GTURequestData(uuid.toString(), token);
    }

    /* /////////////////////////////////
     * Implement Timer
     * ///////////////////////////////// */
    @Override
    public void onTick(long counter) {
        // Only a logged-in user with a scooter triggers polling, the region update and the ad
        // refresh; otherwise the tick does nothing.
        if (AppSession.getInstance().isLoggedIn() && AppSession.getInstance().hasScooter()) {

            startPolling();

            RegionManager.getInstance().update(NetworkUtils.getCountryCode(), LocaleSettings.getInstance().getLocale());

            if (AdConfig.getInstance().isEnabled()) {
                ads.AdManager.getInstance().refresh();
            }
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Logger.debug("", "onStateChanged : source<" + source + "> event<" + event + ">");

        switch (event) {
            case ON_RESUME:
                handleResume(source);
                break;

            case ON_PAUSE:
                handlePause(source);
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        // The new value is read back from AppSession rather than from the pref argument.
        if (isIgnoreCacheKey(key)) {
            setIgnoreCacheMode(AppSession.getInstance().isIgnoreCacheMode());
        }
    }


    /* /////////////////////////////////
     * 對外介面
     * ///////////////////////////////// */
    @Override
    public void onStarted() {
        super.onStarted();

        syncTask.start();

        scooterTask.start();

        cacheTask.start();
    }

    /**
     * Polling is disposed first, then the three inner tasks are stopped in the order they were
     * started.
     */
    @Override
    public void onStopped() {
        if (pollDisposable != null) {
            pollDisposable.dispose();
        }

        syncTask.stop();

        scooterTask.stop();

        cacheTask.stop();
    }

    // region polling
    private void startPolling() {
        // Each call makes a new subscription and stores it in pollDisposable. A null scooter id
        // becomes an error that ignoreError drops, and a valid id is passed to syncUsage.
        pollDisposable = Deferred.just(AppSession.getInstance().getDefaultScooter().getId())
                .flatMap(IntervalInfoSyncManager::requireScooterId)
                .subscribeOn(Schedulers.c())
                .subscribe(uuid -> syncUsage(uuid), IntervalInfoSyncManager::ignoreError);
    }

    private static void ignoreError(Throwable ignore) {
    }

    private void syncUsage(UUID scooterId) {
        usageService.syncCurrentUsage("", scooterId);
    }
    // endregion
}
