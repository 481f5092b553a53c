/*
 * Bundles the contract, riding-efficiency response and riding usage into one value, any of which
 * may be null.
 */
package com.galmetia.smartclient.webapi.dtos

import com.galmetia.smartclient.webapi.response.EsContract
import com.galmetia.smartclient.webapi.response.GetRidingEfficiencyResponse
import usage.RidingUsage

data class RidingInfoEventData(
    val contract: EsContract?,
    val ridingEfficiency: GetRidingEfficiencyResponse?,
    val usage: RidingUsage?
)
