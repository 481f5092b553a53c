/*
 * Wraps a location reply from the server: its cache time and a Data list of Location entries,
 * which may be null.
 */
package com.galmetia.shared.data.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class ScooterLocationResponse(
    @SerializedName("CacheTime") @Expose
    val cacheTime: DateTime,
    @SerializedName("Data") @Expose
    val locations: List<Location>?
)
