/*
 * Holds a geocoding result: title, address and point under capitalized JSON keys, all marked
 * @Expose.
 */
package com.galmetia.smartclient.connect.data

import com.galmetia.map.data.GeoPoint
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GeoCodeInfo (

    @Expose
    @SerializedName("Title")
    val title: String,
    @Expose
    @SerializedName("Address")
    val address: String,
    @Expose
    @SerializedName("GeoPoint")
    val geoPoint: GeoPoint
)
