/*
 * Holds a latitude/longitude pair that Gson maps to the JSON keys Lat and Lon.
 */
package com.galmetia.map.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GeoPoint(
    @SerializedName("Lat")
    @Expose
    val latitude: Double,

    @SerializedName("Lon")
    @Expose
    val longitude: Double
)
