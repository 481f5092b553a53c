package com.galmetia.uilibgtc.message

import com.google.gson.annotations.SerializedName

import java.util.UUID

import org.joda.time.DateTime

/**
 * Uses the same JSON keys as MsgScooterEntity. Gson can leave these non-null properties null when
 * keys are missing.
 */
data class MsgServiceEntity(
    @SerializedName("Id") val id: UUID,
    @SerializedName("Category") val category: Int,
    @SerializedName("MessageType") val type: Int,
    @SerializedName("Title") val title: String,
    @SerializedName("Message") val message: String,
    @SerializedName("Url") val url: String,
    @SerializedName("StartDate") val startDate: DateTime,
    @SerializedName("EndDate") val endDate: DateTime,
    @SerializedName("UpdateTime") val updateDate: DateTime,
    @SerializedName("isRead") val isRead: Boolean
)
