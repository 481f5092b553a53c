/*
 * Gson model of a position fix, with altitude, latitude and longitude as Doubles and a DateTime
 * timestamp that accepts both the Snaptime and SnapTime keys.
 */
package com.galmetia.shared.data.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class Location constructor(
    @SerializedName("Altitude")
    @Expose
    val altitude: Double,

    @SerializedName("Latitude")
    @Expose
    val latitude: Double,

    @SerializedName("Longitude")
    @Expose
    val longitude: Double,

    @SerializedName(value = "Snaptime", alternate = ["SnapTime"])
    @Expose
    val timestamp: DateTime
)
