/*
 * Describes one site entry: an id, a Joda creation time and an integer status. Each one is null
 * when its key is missing.
 */
package com.galmetia.smartclient.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime

data class PoiDetail(
    @Expose
    @SerializedName("SiteId")
    val siteId: String? = null,
    @Expose
    @SerializedName("CreateTime")
    val createTime: DateTime? = null,
    @Expose
    @SerializedName("Status")
    val status: Int? = null
)
