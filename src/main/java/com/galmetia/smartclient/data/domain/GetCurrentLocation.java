/*
 * Obtains one device location by registering for fused location updates, blocking until the first
 * result or a timeout, and then unregistering. GetLocationCallable does the blocking work.
 * getCurrentLocationSingle wraps it in an rx Single subscribed on Schedulers.c() that stores a
 * successful fix in AppSession as the last location. The instance methods run it directly on the
 * calling thread, with the default 20000 ms or a given timeout.
 */
package com.galmetia.smartclient.data.domain;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.HandlerThread;
import android.os.Looper;

import com.galmetia.smartclient.helper.LocationRequestFactory;
import com.galmetia.smartclient.model.AppSession;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import logging.Logger;

import rx.Single;

public class GetCurrentLocation {
    private static final String TAG = "GetCurrentLocation";

    public GetCurrentLocation() {
    }

    public static Single<Location> getCurrentLocationSingle() {
        // The callable is constructed here, on the thread that calls this method, so its looper is
        // that thread's, not that of the scheduler thread that runs call().
        return Single.fromCallable(new GetLocationCallable()).subscribeOn(Schedulers.c()).doOnSuccess((loc) -> {
            Logger.log("GetCurrentLocation", "doOnSuccess ==>" + String.valueOf(loc));
            AppSession.get().setLastLocation(loc);
            Logger.log("GetCurrentLocation", "after set prefLoc => " + AppSession.get().getLastLocation());
        }).doOnError((e) -> {
            Logger.log("GetCurrentLocation", "doOnError ==> " + e.getMessage());
        });
    }

    public Location getCurrentLocation() throws InterruptedException, TimeoutException {
        return this.getCurrentLocation(GetLocationCallable.DEFAULT_TIMEOUT);
    }

    public Location getCurrentLocation(long timeout) throws InterruptedException, TimeoutException {
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        try {
            GetLocationCallable getLocationCallable = new GetLocationCallable(handlerThread.getLooper());
            getLocationCallable.setTimeout(timeout);
            return getLocationCallable.call();
        } finally {
            handlerThread.quit();
        }
    }

    static class GetLocationCallable implements Callable<Location> {
        public static long DEFAULT_TIMEOUT = 20000L;
        /**
         * Given to the constructor, or else captured when the callable is created; location callbacks are delivered on this looper's
         * thread, so results arrive only while that thread runs its message loop, apart from the
         * thread blocked in call().
         */
        private final Looper looper;
        private long mTimeout;

        GetLocationCallable() {
            this(Looper.myLooper());
        }

        GetLocationCallable(Looper looper) {
            this.looper = looper;
            this.mTimeout = DEFAULT_TIMEOUT;
        }

        public void setTimeout(long timeout) {
            this.mTimeout = timeout;
        }

        @Override
        @SuppressLint({"MissingPermission"})
        public Location call() throws InterruptedException, TimeoutException {
            AtomicReference<Location> refLocation = new AtomicReference<>(null);
            // The flag, not the latch's return value, decides whether a fix arrived; it is set
            // only after a location has been stored.
            AtomicBoolean receiving = new AtomicBoolean(false);
            final CountDownLatch latch = new CountDownLatch(1);
            // Without location permission nothing is requested and call returns null at once, with
            // no waiting.
            if (LocationRequestFactory.hasLocationPermission()) {
                FusedLocationProviderClient fusedLocationClient = LocationRequestFactory.getFusedLocationClient();
                final LocationCallback locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationAvailability(LocationAvailability locationAvailability) {
                        super.onLocationAvailability(locationAvailability);
                    }

                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        // The first result counts the latch down; later results that arrive before
                        // removal just overwrite refLocation.
                        if (locationResult != null) {
                            Logger.log("GetCurrentLocation", "onLocationResult " + locationResult.getLastLocation().getLongitude() + " " + locationResult.getLastLocation().getLatitude());
                            refLocation.set(locationResult.getLastLocation());
                            receiving.set(true);
                            latch.countDown();
                        }

                    }
                };
                fusedLocationClient.requestLocationUpdates(LocationRequestFactory.getLocationRequest(), locationCallback, this.looper);

                try {
                    long startTime = System.currentTimeMillis();
                    latch.await(this.mTimeout, TimeUnit.MILLISECONDS);
                    Logger.log("GetCurrentLocation", "execute time " + (System.currentTimeMillis() - startTime) + "ms");
                    if (!receiving.get()) {
                        throw new TimeoutException("requestLocationUpdates timeout ");
                    }
                } finally {
                    // Runs on success, timeout and interruption alike, so the update request never
                    // outlives this call.
                    fusedLocationClient.removeLocationUpdates(locationCallback);
                }
            }

            return refLocation.get();
        }
    }
}
