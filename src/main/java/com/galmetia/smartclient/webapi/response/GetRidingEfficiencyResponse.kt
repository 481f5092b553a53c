/*
 * Holds a riding-efficiency reply with a recent summary and an efficiency record. Either one is
 * null when its JSON key is missing, and the class extends CachedResult.
 */
package com.galmetia.smartclient.webapi.response

import com.galmetia.smartclient.webapi.model.CachedResult
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetRidingEfficiencyResponse(
    @Expose
    @SerializedName("RecentEfficiency")
    val recentEfficiency: RecentEfficiency? = null,
    @Expose
    @SerializedName("EfficiencyRecord")
    val efficiencyRecord: EfficiencyRecord? = null
) : CachedResult()
