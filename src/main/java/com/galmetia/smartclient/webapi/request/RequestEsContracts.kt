/*
 * Request for a scooter's contracts, adding a "Language" field that defaults to "zh-TW" when not
 * given.
 */
package com.galmetia.smartclient.webapi.request

import json.JsonHelper
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RequestEsContracts(scooterId: String, @SerializedName("Language") @Expose val language: String = "zh-TW"): ScooterBase(scooterId) {
    override fun toJson(): String = JsonHelper.toJson(this)
}
