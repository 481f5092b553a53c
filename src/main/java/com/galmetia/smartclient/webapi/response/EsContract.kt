/*
 * Contract summary from JSON whose raw unitBase code maps, through the nested enum, to a
 * usage-label string resource.
 */
package com.galmetia.smartclient.webapi.response

import com.galmetia.smartclient.R
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EsContract(
    @SerializedName("EsContractId") @Expose val contractId: String = "",
    @SerializedName("PlanName") @Expose val planName: String = "",
    @SerializedName("UnitBase") @Expose val unitBase: Int? = null,
    @SerializedName("CycleCredit") @Expose val cycleCredit: Float? = null
) {
    /**
     * Each constant pairs a server unit code with a label resource: codes 2, 3 and 4 share the Ah
     * label, while unknown and time-based units show an empty string.
     */
    enum class UnitBase(val unit: Int, val unitRes: Int) {
        UNKNOWN(-1, R.string.empty_string),
        KM_BASED(1, R.string.widget_monthly_usage_km),
        AH_BASED(2, R.string.widget_monthly_usage_ah),
        AH_EU(3, R.string.widget_monthly_usage_ah),
        AH_POOL(4,R.string.widget_monthly_usage_ah),
        TIME_BASED(11, R.string.empty_string);

        fun isKmBased() = this == KM_BASED

        companion object {
            /**
             * Returns the first constant whose code matches; null or any unlisted code, such as 5,
             * falls back to UNKNOWN, so callers never get null.
             */
            fun from(unit: Int?) = values().firstOrNull { it.unit == unit } ?: UNKNOWN
        }
    }
}
