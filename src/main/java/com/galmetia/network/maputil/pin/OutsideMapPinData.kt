/*
 * Available non-mega pin keeping the given count and discount flag.
 */
package com.galmetia.network.maputil.pin

class OutsideMapPinData(distance: Long, batteryCount: Int, isDiscounting: Boolean) :
    MapPinData(distance, batteryCount, isDiscounting, true, false)
