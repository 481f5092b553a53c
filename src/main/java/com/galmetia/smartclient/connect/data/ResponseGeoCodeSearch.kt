/*
 * Carries a geocode search reply that Gson maps from the Code, Message and Data keys into typed
 * fields.
 */
package com.galmetia.smartclient.connect.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ResponseGeoCodeSearch(
    @Expose
    @SerializedName("Code")
    val code: Int,

    @Expose
    @SerializedName("Message")
    val message: String,

    @Expose
    @SerializedName("Data")
    val geoCodeInfos: List<GeoCodeInfo>
)
