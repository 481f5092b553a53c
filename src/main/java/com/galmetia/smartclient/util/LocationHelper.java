/*
 * A lazily created singleton that obtains single location fixes from the fused location provider.
 * updateLocationOnce registers for updates and starts a 20-second timeout. The first result is
 * passed to the listener and updates are removed. If the provider reports that location is
 * unavailable, the last known location is used instead. A timeout or cancel also stops the request
 * and notifies the listener. The updating flag is shared by all these paths, so only one request
 * is active at a time and later callbacks for a finished request are ignored. When the
 * fine-location permission is missing, the callbacks receive null and the permission is passed to
 * Utils.sendToMainActivity.
 */
package com.galmetia.smartclient.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.galmetia.smartclient.model.AppConfig;

import app.log.AppLog;

public class LocationHelper {

    private static LocationHelper instance;

    /**
     * True from the moment a request is registered until stopLocationUpdates finishes. It blocks a
     * second request and makes late callbacks return early.
     */
    private boolean updating = false;
    private boolean initialized = false;

    /**
     * Created with new Handler(), so the timeout runs on the looper of whichever thread first
     * called getInstance; that thread must have a looper.
     */
    private Handler handler;
    /**
     * Only one listener is held; setListener replaces it, and it is shared by every request.
     */
    private LocationListener listener;

    private LocationManager locationManager;
    private FusedLocationProviderClient fusedClient;
    private LocationRequest locationRequest;
    private Runnable timeoutRunnable;

    private LocationHelper() {
    }

    /**
     * The first call builds and initializes the instance, so AppConfig's context must already be
     * available.
     */
    public static LocationHelper getInstance() {
        if(instance == null) {
            instance = new LocationHelper();
            instance.initialize();
        }
        return instance;
    }

    private void initialize() {
        if(initialized) return;
        handler = new Handler();
        locationManager = (LocationManager) AppConfig.getInstance().getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        timeoutRunnable = new TimeoutRunnable();
        initialized = true;

        // High accuracy with a 1000 ms interval and a 100 ms fastest interval. Only the first
        // result is used before updates are removed.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(100);

        fusedClient = LocationServices.getFusedLocationProviderClient(AppConfig.getInstance().getContext());
    }

    /**
     * Stops an active request and calls onCancelled; it does nothing when no request is active.
     */
    public void cancel() {
        stopLocationUpdates(true);
    }

    /**
     * Reads the provider's cached location. Without permission, the callback gets null
     * synchronously. If fusedClient is null, the callback is never called. A successful task can
     * still deliver null when no location is cached.
     */
    @SuppressLint("MissingPermission")
    public void getLastKnownLocation(@NonNull final OnLocationCallback callback) {
        AppLog.d("GoLocManager", "getLastKnownLocation");

        if (fusedClient == null) {
            AppLog.d("GoLocManager", "getLastKnownLocation mFusedLocationClient is null");
            return;
        }

        if(ContextCompat.checkSelfPermission(AppConfig.getInstance().getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onLocation(null);
            Utils.sendToMainActivity(Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }

        try {
            Task<Location> task = fusedClient.getLastLocation();
            task.addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    try {
                        AppLog.d("GoLocManager", "getLastKnownLocation onComplete");
                        // getResult throws if the task failed; that is caught below, so the
                        // callback is not called in that case.
                        callback.onLocation(task.getResult());
                    } catch (Exception er) {
                        AppLog.e("GoLocManager", "getLastKnownLocation onComplete:" + er + "," + Utils.getStackTrace(er));
                    } catch (Error er) {
                        AppLog.e("GoLocManager", "getLastKnownLocation onComplete.er:" + er + "," + Utils.getStackTrace(er));
                    }
                }
            });
        } catch (SecurityException er) {
            AppLog.e("GoLocManager", "getLastKnownLocation:" + er + "," + Utils.getStackTrace(er));
            Utils.sendToMainActivity(Manifest.permission.ACCESS_FINE_LOCATION);
        } catch (Exception er) {
            AppLog.e("GoLocManager", "getLastKnownLocation:" + er + "," + Utils.getStackTrace(er));
        }
    }

    /**
     * Indicates whether or not the device's GPS or network location provider is enabled.
     */
    public boolean isLocationProviderEnabled() {
        // Either provider being enabled is enough for true.
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps_enabled || network_enabled;
    }

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    public void openLocationSettings() {
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not
        // an Activity.
        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getInstance().getContext().startActivity(intent);
    }

    /**
     * Without permission, the listener gets onLocationChanged(null) and no request is made.
     */
    public void updateLocationOnce() {
        AppLog.d("GoLocManager", "updateLocationOnce " + updating);
        if (fusedClient == null) {
            AppLog.d("GoLocManager", "updateLocationOnce mFusedLocationClient is null");
            return;
        }
        // A call while a request is active is ignored rather than queued.
        if(updating) return;

        if(ContextCompat.checkSelfPermission(AppConfig.getInstance().getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if(listener != null) listener.onLocationChanged(null);
            Utils.sendToMainActivity(Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }

        try {
            // The flag is set before registering so that callbacks arriving early see an active
            // request; each catch below resets it.
            updating = true;
            // Looper.myLooper() delivers the provider's callbacks on the calling thread's looper.
            fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            // If no result arrives within 20000 ms, TimeoutRunnable ends the request.
            handler.postDelayed(timeoutRunnable, 20000);
        } catch (SecurityException er) {
            updating = false;
            AppLog.e("GoLocManager", "updateLocationOnce:" + er + "," + Utils.getStackTrace(er));
            Utils.sendToMainActivity(Manifest.permission.ACCESS_FINE_LOCATION);
        } catch (Exception er) {
            updating = false;
            AppLog.e("GoLocManager", "updateLocationOnce:" + er + "," + Utils.getStackTrace(er));
        }
    }


    /**
     * Shared by requestLocationUpdates and removeLocationUpdates, so it must be this same instance
     * for the removal to take effect.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            if (locationResult != null) {
                AppLog.d("GoLocManager", "onLocationResult " + locationResult.getLastLocation().getLongitude() + " " + locationResult.getLastLocation().getLatitude());
                if (listener != null) listener.onLocationChanged(locationResult.getLastLocation());
            } else {
                AppLog.d("GoLocManager", "onLocationResult locationResult is null");
            }
            // Removes updates after the first batch without calling onCancelled, which makes the
            // request single-shot.
            stopLocationUpdates(false);
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            if (locationAvailability != null) {
                AppLog.d("GoLocManager", "onLocationAvailability " + locationAvailability.isLocationAvailable());

                // When the provider reports location as unavailable, the cached location is used
                // instead of waiting for the timeout.
                if (!locationAvailability.isLocationAvailable()) {
                    getLastKnownLocation(new OnLocationCallback() {
                        @Override
                        public void onLocation(Location location) {
                            try {
                                // The request may have ended by the time the cached location
                                // arrives, through a result, a timeout or cancel; in that case the
                                // listener is not notified again.
                                if (!updating) return;
                                if (location == null) {
                                    AppLog.d("GoLocManager", "onLocationResult location is null");
                                    // No cached location ends the request with onCancelled rather
                                    // than onLocationChanged.
                                    stopLocationUpdates(true);
                                } else {
                                    AppLog.d("GoLocManager", "onLocationResult " + location.getLongitude() + " " + location.getLatitude());
                                    if (listener != null) listener.onLocationChanged(location);
                                    stopLocationUpdates(false);
                                }
                            } catch (Exception er) {
                                AppLog.e("GoLocManager", "onLocationAvailability onComplete:" + er + "," + Utils.getStackTrace(er));
                            } catch (Error er) {
                                AppLog.e("GoLocManager", "onLocationAvailability onComplete.er:" + er + "," + Utils.getStackTrace(er));
                            }
                        }
                    });
                }
            } else {
                AppLog.d("GoLocManager", "onLocationAvailability locationAvailability is null");
            }
        }
    };


    /**
     * Does nothing when no request is active, so the result, timeout and cancel paths can each
     * call it safely. needNotifyCanceled decides whether onCancelled is called.
     */
    private void stopLocationUpdates(boolean needNotifyCanceled) {
        try {
            AppLog.d("GoLocManager", "cancelUpdateLocation " + updating + " " + needNotifyCanceled);
            if (!updating) return;
            fusedClient.removeLocationUpdates(locationCallback);
            handler.removeCallbacks(timeoutRunnable);
            if (needNotifyCanceled && listener != null) listener.onCancelled();
            // The flag is cleared last, after updates and the pending timeout have been removed.
            updating = false;
        } catch (SecurityException er) {
            AppLog.e("GoLocManager", "cancelUpdateLocation:" + er + "," + Utils.getStackTrace(er));
            Utils.sendToMainActivity(Manifest.permission.ACCESS_FINE_LOCATION);
        } catch (Exception er) {
            AppLog.e("GoLocManager", "cancelUpdateLocation:" + er + "," + Utils.getStackTrace(er));
        }
    }

    public interface LocationListener {
        void onTimeout();
        void onCancelled();
        void onLocationChanged(Location location);
    }

    public interface OnLocationCallback {
        void onLocation(Location location);
    }

    /**
     * Runs 20 s after a request starts, unless stopLocationUpdates removed it first.
     */
    private class TimeoutRunnable implements Runnable {
        @Override
        public void run() {
            if(!updating) return;
            AppLog.d("GoLocManager","Failed to update location - timeout.");
            // Updates are stopped before onTimeout, so the listener sees no active request and may
            // call updateLocationOnce again.
            stopLocationUpdates(false);
            if(listener != null) listener.onTimeout();
        }
    }

}
