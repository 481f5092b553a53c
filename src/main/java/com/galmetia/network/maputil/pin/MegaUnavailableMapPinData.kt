/*
 * Mega pin marked unavailable, with its battery count set to CHARGE_BATTERY_COUNT.
 */
package com.galmetia.network.maputil.pin

class MegaUnavailableMapPinData(distance: Long) :
    MapPinData(distance, CHARGE_BATTERY_COUNT, false, false, true)
