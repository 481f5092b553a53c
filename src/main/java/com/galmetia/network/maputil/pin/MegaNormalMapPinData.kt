/*
 * Available, non-discounting mega pin carrying the given battery count.
 */
package com.galmetia.network.maputil.pin

class MegaNormalMapPinData(distance: Long, batteryCount: Int) :
    MapPinData(distance, batteryCount, false, true, true)
