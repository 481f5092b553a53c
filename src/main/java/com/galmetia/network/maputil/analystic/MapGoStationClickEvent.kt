/*
 * Builds the GoStation pin click analytics event. The factory maps the clicked pin's concrete
 * type, and for unavailable pins also its range flag, to one status string. It then wraps that
 * string in a single status parameter under the event name map_gostation_pin_click, so the event's
 * bundle carries one key. Factory.create limits the status to the constant values below, while the
 * public constructor accepts any string.
 */
package com.galmetia.network.maputil.analystic

import com.galmetia.network.maputil.pin.ChargingMapPinData
import com.galmetia.network.maputil.pin.LoadingMapPinData
import com.galmetia.network.maputil.pin.MegaChargingMapPinData
import com.galmetia.network.maputil.pin.MegaLoadingMapPinData
import com.galmetia.network.maputil.pin.MegaNormalMapPinData
import com.galmetia.network.maputil.pin.MegaOutsideMapPinData
import com.galmetia.network.maputil.pin.MegaRecommendedMapPinData
import com.galmetia.network.maputil.pin.MegaUnavailableMapPinData
import com.galmetia.network.maputil.pin.NormalMapPinData
import com.galmetia.network.maputil.pin.OutsideMapPinData
import com.galmetia.network.maputil.pin.RecommendedMapPinData
import com.galmetia.network.maputil.pin.UnavailableMapPinData

/**
 * The status string becomes the value of a ParamStatus, whose bundle key is status.
 */
class MapGoStationClickEvent(pinStatus: String): SingleEvent(EVENT_NAME_CLICK_GOSTATION_PIN, ParamStatus(pinStatus)) {
    /**
     * Factory is a class holding a companion, so create is called as
     * MapGoStationClickEvent.Factory.create without an instance.
     */
    class Factory {
        companion object {
            /**
             * Each value combines range (Nearby or Distant), pin state and station kind, where
             * Super marks mega stations.
             */
            const val PARAM_VALUE_RECOMMEND = "Nearby_Recommended_GoStation"
            const val PARAM_VALUE_RECOMMEND_SUPER = "Nearby_Recommended_SuperGoStation"

            const val PARAM_VALUE_NORMAL = "Nearby_Standard_GoStation"
            const val PARAM_VALUE_SUPER = "Nearby_Standard_SuperGoStation"

            const val PARAM_VALUE_CHARGING = "Nearby_Charging_GoStation"
            const val PARAM_VALUE_CHARGING_SUPER = "Nearby_Charging_SuperGoStation"

            const val PARAM_VALUE_OUTSIDE_NORMAL = "Distant_Standard_GoStation"
            const val PARAM_VALUE_OUTSIDE_SUPER = "Distant_Standard_SuperGoStation"

            const val PARAM_VALUE_NOTINSERVICE = "Nearby_NotInService_GoStation"
            const val PARAM_VALUE_NOTINSERVICE_SUPER = "Nearby_NotInService_SuperGoStation"
            const val PARAM_VALUE_OUTSIDE_NOTINSERVICE = "Distant_NotInService_GoStation"
            const val PARAM_VALUE_OUTSIDE_NOTINSERVICE_SUPER = "Distant_NotInService_SuperGoStation"

            /**
             * Picks the status from the pin's runtime subtype; for example, a
             * MegaUnavailableMapPinData with inRange false yields
             * Distant_NotInService_SuperGoStation.
             */
            fun create(mapClickEventCreateData: MapClickEventCreateData): MapGoStationClickEvent {


                // The when is used as a value and has no else branch, so the compiler requires a
                // branch for every MapPinData subtype, and a new subtype needs one added here.
                val status = when(mapClickEventCreateData.mapPinData) {
                    //RecommendedMapPinData
                    is RecommendedMapPinData -> {
                        PARAM_VALUE_RECOMMEND
                    }

                    //MegaRecommendedMapPinData
                    is MegaRecommendedMapPinData -> {
                        PARAM_VALUE_RECOMMEND_SUPER
                    }

                    //NormalMapPinData
                    is NormalMapPinData -> {
                        PARAM_VALUE_NORMAL
                    }

                    //MegaNormalMapPinData
                    is MegaNormalMapPinData -> {
                        PARAM_VALUE_SUPER
                    }

                    //ChargingMapPinData
                    is ChargingMapPinData -> {
                        PARAM_VALUE_CHARGING
                    }

                    //MegaChargingMapPinData
                    is MegaChargingMapPinData -> {
                        PARAM_VALUE_CHARGING_SUPER
                    }

                    //OutsideMapPinData
                    is OutsideMapPinData -> {
                        PARAM_VALUE_OUTSIDE_NORMAL
                    }

                    //MegaOutsideMapPinData
                    is MegaOutsideMapPinData -> {
                        PARAM_VALUE_OUTSIDE_SUPER
                    }

                    //UnavailableMapPinData
                    is UnavailableMapPinData -> {
                        // Only unavailable pins are split by range; every other branch returns a
                        // fixed value whatever inRange holds.
                        if(mapClickEventCreateData.mapPinData.inRange) {
                            PARAM_VALUE_NOTINSERVICE
                        } else {
                            PARAM_VALUE_OUTSIDE_NOTINSERVICE
                        }
                    }

                    //MegaUnavailableMapPinData
                    is MegaUnavailableMapPinData -> {
                        if(mapClickEventCreateData.mapPinData.inRange) {
                            PARAM_VALUE_NOTINSERVICE_SUPER
                        } else {
                            PARAM_VALUE_OUTSIDE_NOTINSERVICE_SUPER
                        }
                    }

                    //LoadingMapPinData
                    is LoadingMapPinData -> {
                        // Loading pins are reported as standard stations, the same value
                        // NormalMapPinData gets.
                        PARAM_VALUE_NORMAL
                    }

                    //MegaLoadingMapPinData
                    is MegaLoadingMapPinData -> {
                        // Mega loading pins share the standard super value with
                        // MegaNormalMapPinData.
                        PARAM_VALUE_SUPER
                    }
                }

                return MapGoStationClickEvent(status)
            }
        }
    }
}
