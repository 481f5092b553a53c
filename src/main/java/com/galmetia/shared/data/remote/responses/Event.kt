/*
 * Gson model of one history entry, an EventId number and its SnapTime as a Long.
 */
package com.galmetia.shared.data.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Event constructor(
    @SerializedName("EventId")
    @Expose
    val eventType: Int,

    @SerializedName("SnapTime")
    @Expose
    val snapTime: Long

)
