/*
 * Available mega pin with discounting fixed to true and the given count.
 */
package com.galmetia.network.maputil.pin

class MegaRecommendedMapPinData(distance: Long, batteryCount: Int) :
    MapPinData(distance, batteryCount, true, true, true)
