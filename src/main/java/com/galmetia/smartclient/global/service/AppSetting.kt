/*
 * Holds app settings read from JSON (version, service, country and role), with fromJson as the
 * entry point and role mapped to a login type.
 */
package com.galmetia.smartclient.global.service

import json.JsonHelper
import com.galmetia.shared.domain.LoginType
import com.galmetia.smartclient.data.dto.webview.JsonAble
import com.google.common.base.Strings
import com.google.gson.annotations.Expose

data class AppSetting(
    @Expose
    @JvmField
    var version: String? = null,

    @Expose
    @JvmField
    var service: Service? = null,

    @Expose
    @JvmField
    var country: String? = null,

    @Expose
    var role: String? = null,

    ) : JsonAble() {

    /**
     * Only a role equal to "owner", ignoring case, gives GGR; null, empty or any other role gives
     * PROSPECT, so "OWNER" maps to GGR and "guest" to PROSPECT.
     */
    val roleAsLoginType: LoginType
        get() {
            return if (Strings.nullToEmpty(role).equals("owner", ignoreCase = true))
                LoginType.GGR
            else
                LoginType.PROSPECT
        }

    companion object {
        @JvmStatic
        fun fromJson(json: String?): AppSetting {
            return JsonHelper.fromJson(json, AppSetting::class.java) as AppSetting
        }
    }
}
