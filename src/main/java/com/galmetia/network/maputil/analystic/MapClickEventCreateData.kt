/*
 * Wraps the clicked map pin handed to the click-event factories.
 */
package com.galmetia.network.maputil.analystic

import com.galmetia.network.maputil.pin.MapPinData

data class MapClickEventCreateData(
    val mapPinData: MapPinData
)
