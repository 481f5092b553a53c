/*
 * Streams location fixes from the fused location provider as observable data tied to a lifecycle:
 * lifecycle callbacks add and remove one shared callback, which forwards each result's last
 * location to the private holder behind the public location stream. The context is held weakly, so
 * once it is collected the provider client is null and both requesting and removing updates
 * silently do nothing. All observers share one request, built once in the companion.
 */
package com.galmetia.smartclient.domain

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.w_2
import com.galmetia.shared.ByteArrayFormatter
import com.galmetia.smartclient.helper.LocationRequestFactory
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import java.lang.ref.WeakReference

class LocationObserver(context: Context) : DefaultLifecycleObserver {
    private val contextRef = WeakReference<Context?>(context)

    private val locationData = w_2<Location>()
    val location: LiveData<Location?> = ByteArrayFormatter.asLiveData(locationData)

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            // Null results and results without a last location are skipped, so this callback only
            // forwards non-null fixes.
            if (locationResult == null) return
            if (locationResult.lastLocation == null) return
            locationData.m(locationResult.lastLocation)
        }
    }

    /**
     * Resolved again from the current context on every access rather than cached.
     */
    private val fusedClient: FusedLocationProviderClient?
        get() = contextRef.get()?.let { LocationServices.getFusedLocationProviderClient(it) }

    // Stops the location updates
    override fun A(owner: LifecycleOwner) {
        super.A(owner)
        // Passes the same callback object that was registered, so the provider can match it and
        // drop it.
        fusedClient?.removeLocationUpdates(locationCallback)
    }

    override fun C(owner: LifecycleOwner) {
        super.C(owner)
    }

    // Starts the location updates on the context's main looper
    @SuppressLint("MissingPermission")
    override fun G(owner: LifecycleOwner) {
        super.G(owner)
        fusedClient?.requestLocationUpdates(
            locationRequest,
            locationCallback,
            contextRef.get()?.mainLooper
        )
    }

    override fun e(owner: LifecycleOwner) {
        super.e(owner)
    }

    companion object {
        private val locationRequest = LocationRequestFactory.createLocationRequest()
    }

}
