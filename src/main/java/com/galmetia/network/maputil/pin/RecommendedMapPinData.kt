/*
 * Available non-mega pin with discounting fixed to true and the given count.
 */
package com.galmetia.network.maputil.pin

class RecommendedMapPinData(distance: Long, batteryCount: Int) :
    MapPinData(distance, batteryCount, true, true, false)
