/*
 * Sealed base for one-parameter analytics events; that parameter becomes the only entry of a
 * Bundle built at construction.
 */
package com.galmetia.network.maputil.analystic

import android.os.Bundle

sealed class SingleEvent(val eventName: String, val param: EventParam) {
    companion object {
        const val EVENT_NAME_CLICK_GOSTATION_PIN = "map_gostation_pin_click"

        const val PARAM_NAME_CLICK_MAP_PIN = "status"
    }

    val bundleParam: Bundle = Bundle().apply {
        putString(param.paramName, param.paramValue)
    }
}
