/*
 * Available, non-discounting, non-mega pin carrying the given battery count.
 */
package com.galmetia.network.maputil.pin

class NormalMapPinData(distance: Long, batteryCount: Int) :
    MapPinData(distance, batteryCount, false, true, false)
