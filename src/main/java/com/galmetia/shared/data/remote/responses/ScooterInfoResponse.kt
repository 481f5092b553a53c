/*
 * Wraps a status reply: a cache time, the Data list of ScooterInfo readings and a connect status
 * code; Gson leaves a missing CacheTime or Data null.
 */
package com.galmetia.shared.data.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class ScooterInfoResponse(
    @SerializedName("CacheTime") @Expose
    val cacheTime: DateTime?,
    @SerializedName("Data") @Expose
    val infos: List<ScooterInfo>?,
    @SerializedName("GtuConnectStatus") @Expose
    val connectStatus: Int
)
