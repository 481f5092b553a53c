/*
 * Holds a recent efficiency level and percentage, both zero when absent, and extends JsonAble as
 * other responses do.
 */
package com.galmetia.smartclient.webapi.response

import com.galmetia.smartclient.data.dto.webview.JsonAble
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RecentEfficiency(
    @Expose
    @SerializedName("Level")
    val level: Int = 0,
    @Expose
    @SerializedName("Percentage")
    val percentage: Double = 0.0
) : JsonAble()
