/*
 * Immutable GPS point whose name defaults to the coordinate text at construction; asLocation
 * converts it into an Android Location carrying only latitude and longitude, not altitude.
 */
package com.galmetia.shared.data

import android.location.Location

/**
 *
 * Represent a GPS coordinate with name
 *
 * @property name describes the coordinate, defaults to "latitude,longitude"
 *
 * */
data class CoordinateDetails(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val altitude: Double = 0.0,
    val name: String = "$latitude,$longitude"
) {
    /**
     * A point on either zero axis counts as having no location.
     */
    fun hasLocationData(): Boolean = latitude != 0.0 && longitude != 0.0

    companion object {
        @JvmStatic
        fun CoordinateDetails.asLocation(): Location {
            return Location("CoordinateDetails")
                .also {
                    it.latitude = this.latitude
                    it.longitude = this.longitude
                }
        }
    }
}
