/*
 * Available mega pin keeping the given count and discount flag.
 */
package com.galmetia.network.maputil.pin

class MegaOutsideMapPinData(
    distance: Long,
    batteryCount: Int,
    isDiscounting: Boolean
) :
    MapPinData(distance, batteryCount, isDiscounting, true, true)
