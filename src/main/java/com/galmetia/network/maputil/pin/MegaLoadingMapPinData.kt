/*
 * Available mega pin with an unknown battery count, so isLoading is true.
 */
package com.galmetia.network.maputil.pin

class MegaLoadingMapPinData(distance: Long) :
    MapPinData(distance, DEF_BATTERY_UNKNOWN, false, true, true)
