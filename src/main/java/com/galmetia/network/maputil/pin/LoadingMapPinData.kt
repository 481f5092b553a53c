/*
 * Available non-mega pin whose battery count is DEF_BATTERY_UNKNOWN, so isLoading is true.
 */
package com.galmetia.network.maputil.pin

class LoadingMapPinData(distance: Long) :
    MapPinData(distance, DEF_BATTERY_UNKNOWN, false, true, false)
