/*
 * Request carrying a scooter ID plus a "RecommendedType" integer that defaults to 0.
 */
package com.galmetia.smartclient.webapi.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetRecommendedSite(scooterId: String, @SerializedName("RecommendedType") @Expose val recommendedType: Int = 0): ScooterBase(scooterId)
