/*
 * Type parameter keyed type, telling mega stations (SuperGoStation) apart from GoStation.
 */
package com.galmetia.network.maputil.analystic

data class ParamType(val _paramValue: String): EventParam(MultipleParamEvent.PARAM_NAME_TYPE_CLICK_MAP_PIN, _paramValue) {
    companion object {
        const val GO_STATION = "GoStation"
        const val SUPER_STATION = "SuperGoStation"
    }
}
