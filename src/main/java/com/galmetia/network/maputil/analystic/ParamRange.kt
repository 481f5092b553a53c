/*
 * Range parameter keyed range, valued Nearby for in-range pins and Distant otherwise.
 */
package com.galmetia.network.maputil.analystic

data class ParamRange(val _paramValue: String): EventParam(MultipleParamEvent.PARAM_NAME_RANGE_CLICK_MAP_PIN, _paramValue) {
    companion object {
        const val IN_RANGE = "Nearby"
        const val OUTOF_RANGE = "Distant"
    }
}
