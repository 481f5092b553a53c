/*
 * Holds a geocode search request carrying company, token settings, scooter, address text, language
 * and an optional point, under capitalized JSON keys.
 */
package com.galmetia.smartclient.connect.data

import com.galmetia.map.data.GeoPoint
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import login.SettingsAdapter

/**
 * location is nullable, so a request may be built without a point.
 */
data class RequestGeoCodeSearch (

    @Expose
    @SerializedName("DataCompany")
    val dataCompany: String,
    @Expose
    @SerializedName("TokenData")
    val tokenData: SettingsAdapter,
    @Expose
    @SerializedName("ScooterId")
    val scooterId: String,
    @Expose
    @SerializedName("Address")
    val address: String,
    @Expose
    @SerializedName("Lang")
    val language: String,
    @Expose
    @SerializedName("GeoPoint")
    val location: GeoPoint?
)
