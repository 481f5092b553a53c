/*
 * Available mega pin with battery count fixed at CHARGE_BATTERY_COUNT.
 */
package com.galmetia.network.maputil.pin

class MegaChargingMapPinData(distance: Long) :
    MapPinData(distance, CHARGE_BATTERY_COUNT, false, true, true)
