/*
 * Base for scooter-scoped requests: it adds a "ScooterId" JSON field to the auth fields and
 * serializes itself through JsonHelper.
 */
package com.galmetia.smartclient.webapi.request

import json.JsonHelper
import com.galmetia.smartclient.model.AppSession
import com.galmetia.smartclient.webapi.model.AuthBase
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import contract.CacheAware

/**
 * Omitting the ID reads it from AppSession when the object is constructed, not when it is
 * serialized.
 */
open class ScooterBase(@SerializedName("ScooterId") @Expose val scooterId: String? = currentScooterId()): AuthBase(), CacheAware {

    companion object {
        @JvmStatic
        fun currentScooterId(): String = AppSession.getInstance().getScooterId().toString()
    }

    override fun toJson(): String = JsonHelper.toJson(this)
}
