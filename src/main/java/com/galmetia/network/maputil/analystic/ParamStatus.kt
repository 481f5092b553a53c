/*
 * Status parameter keyed status; its constants are the values MapPinClickEvent's factory chooses
 * between.
 */
package com.galmetia.network.maputil.analystic

data class ParamStatus (val _paramValue: String): EventParam(MultipleParamEvent.PARAM_NAME_STATUS_CLICK_MAP_PIN, _paramValue){
    companion object {
        const val RECOMMENDED = "Recommended"
        const val NORMAL = "Standard"
        const val CHARGING = "Charging"
        const val NOT_IN_SERVICE = "NotInService"
    }
}
