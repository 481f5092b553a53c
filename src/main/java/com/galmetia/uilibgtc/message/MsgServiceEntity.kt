/*
 * Holds the same ten fields under the same JSON names as MsgScooterEntity, but without Parcelable
 * support. With @Expose, Gson includes these fields even when it is configured to skip fields that
 * lack that annotation.
 */
package com.galmetia.uilibgtc.message

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.UUID

import org.joda.time.DateTime

data class MsgServiceEntity(
    @Expose @SerializedName("Id") val id: UUID,
    @Expose @SerializedName("Category") val category: Int,
    @Expose @SerializedName("MessageType") val type: Int,
    @Expose @SerializedName("Title") val title: String,
    @Expose @SerializedName("Message") val message: String,
    @Expose @SerializedName("Url") val url: String,
    @Expose @SerializedName("StartDate") val startDate: DateTime,
    @Expose @SerializedName("EndDate") val endDate: DateTime,
    @Expose @SerializedName("UpdateTime") val updateDate: DateTime,
    @Expose @SerializedName("isRead") val isRead: Boolean
)
