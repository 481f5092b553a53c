/*
 * Sealed base for multi-parameter analytics events whose parameters are copied into a Bundle.
 */
package com.galmetia.network.maputil.analystic

import android.os.Bundle
import java.util.Collections

sealed class MultipleParamEvent(val eventName: String, val params: List<EventParam> = Collections.emptyList()) {
    companion object {
        const val EVENT_NAME_CLICK_MAP_PIN = "map_pin_click"

        const val PARAM_NAME_RANGE_CLICK_MAP_PIN = "range"
        const val PARAM_NAME_STATUS_CLICK_MAP_PIN = "status"
        const val PARAM_NAME_TYPE_CLICK_MAP_PIN = "type"
    }

    /**
     * Filled once at construction; a repeated parameter name keeps the last value, and an empty
     * list gives an empty bundle.
     */
    val bundleParam: Bundle = Bundle().apply {
        params.forEach {
            putString(it.paramName, it.paramValue)
        }
    }
}
