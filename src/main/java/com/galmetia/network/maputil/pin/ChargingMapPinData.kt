/*
 * Available non-mega pin whose battery count is fixed at CHARGE_BATTERY_COUNT.
 */
package com.galmetia.network.maputil.pin

class ChargingMapPinData(distance: Long) :
    MapPinData(distance, CHARGE_BATTERY_COUNT, false, true, false)
