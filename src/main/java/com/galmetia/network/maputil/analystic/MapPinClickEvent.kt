/*
 * Builds the map_pin_click event, whose range, status and type parameters come from the pin's
 * flags rather than its subtype.
 */
package com.galmetia.network.maputil.analystic

import com.galmetia.network.maputil.pin.MapPinData

class MapPinClickEvent(
    range: ParamRange,
    status: ParamStatus,
    type: ParamType
): MultipleParamEvent (EVENT_NAME_CLICK_MAP_PIN, listOf(range, status, type)) {

    // type 分成GoStation/SuperGoStation
    class Factory {
        companion object {

            /**
             * Checks run in order and the first match wins, so a discounting pin is Recommended
             * even when unavailable, and an available pin with zero batteries is Charging.
             */
            private fun getStatus(
                    mapPinData: MapPinData
            ): String {
                 return if(mapPinData.isDiscounting) {
                     ParamStatus.RECOMMENDED
                } else if(mapPinData.batteryCount > 0) {
                     ParamStatus.NORMAL
                } else if(!mapPinData.isAvailable) {
                     ParamStatus.NOT_IN_SERVICE
                } else {
                     ParamStatus.CHARGING
                }
            }

            /**
             * Example: a pin in range with 3 batteries, no discount and a mega station gives
             * Nearby, Standard and SuperGoStation.
             */
            fun create (mapClickEventCreateData: MapClickEventCreateData) : MapPinClickEvent {
                return MapPinClickEvent(
                        ParamRange(if (mapClickEventCreateData.mapPinData.inRange) ParamRange.IN_RANGE else ParamRange.OUTOF_RANGE),
                        ParamStatus(getStatus(mapClickEventCreateData.mapPinData)),
                        ParamType(if(mapClickEventCreateData.mapPinData.isMegaStation) ParamType.SUPER_STATION else ParamType.GO_STATION)
                )
            }
        }
    }
}
