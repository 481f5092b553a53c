/*
 * Carries one news item read from capitalized JSON keys. The text fields default to empty strings
 * and updateTime to zero, while thumbnail and url stay null when absent.
 */
package com.galmetia.smartclient.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NewsData(
    @Expose
    @SerializedName("Date")
    val date: String = "",
    @Expose
    @SerializedName("Title")
    val title: String = "",
    @Expose
    @SerializedName("Summary")
    val summary: String = "",
    @Expose
    @SerializedName("UpdateTime")
    val updateTime: Long = 0L,
    @Expose
    @SerializedName("Thumbnail")
    val thumbnail: String? = null,
    @Expose
    @SerializedName("Url")
    val url: String? = null
)
