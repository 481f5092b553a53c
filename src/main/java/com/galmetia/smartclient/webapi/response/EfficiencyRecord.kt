/*
 * Monthly efficiency figures with the swap records behind them, read from the JSON keys named in
 * @SerializedName.
 */
package com.galmetia.smartclient.webapi.response

import com.galmetia.smartclient.data.dto.webview.JsonAble
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EfficiencyRecord(
    @JvmField @SerializedName("MeanCurrentMonth") @Expose val meanCurrentMonth: Double = 0.0,
    @JvmField @SerializedName("MeanLastMonth") @Expose val meanLastMonth: Double = 0.0,
    @JvmField @SerializedName("PopulationMean") @Expose val populationMean: Double = 0.0,
    @SerializedName("SwapRecord") @Expose val swapRecords: List<SwapRecord> = listOf()
) : JsonAble()
