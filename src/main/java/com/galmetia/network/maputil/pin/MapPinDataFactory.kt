/*
 * Builds the one MapPinData subclass that matches raw station values by testing rules in a fixed
 * order: unavailable, out of range, unknown battery, charging, discounting, and finally normal.
 * Each rule is split into a mega and a general variant. Earlier rules win, so a far-away station
 * that is unavailable becomes an unavailable pin, not an outside one.
 */
package com.galmetia.network.maputil.pin

import androidx.annotation.Keep

object MapPinDataFactory {
    @Keep
    fun createMapPinData(
        distance: Float? = null,
        batteryCount: Int? = null,
        isAvailable: Boolean = false,
        isDiscounting: Boolean = false,
        isMegaStation: Boolean = false
    ): MapPinData {
        // A null distance becomes 9999, which is beyond RULE_RANGE, so an available station lands
        // as outside. toLong truncates, so 5000.9 becomes 5000 and stays in range.
        val dist = distance?.toLong() ?: 9999L
        // A null battery becomes DEF_BATTERY_UNKNOWN, which selects a loading pin once the station
        // is available and in range.
        val battery = batteryCount ?: DEF_BATTERY_UNKNOWN

        return when {
            !isAvailable -> {
                when {
                    isMegaStation -> {
                        MegaUnavailableMapPinData(dist)
                    }
                    else -> {
                        UnavailableMapPinData(dist)
                    }
                }
            }
            !inRange(dist) -> {
                when {
                    isMegaStation -> {
                        MegaOutsideMapPinData(dist, battery, isDiscounting)
                    }
                    else -> {
                        OutsideMapPinData(dist, battery, isDiscounting)
                    }
                }
            }
            isBatteryLoadingState(battery) -> {
                //不知道電量數就顯示loading
                when {
                    isMegaStation -> {
                        MegaLoadingMapPinData(dist)
                    }
                    else -> {
                        LoadingMapPinData(dist)
                    }
                }
            }
            // Reached only with a known count. Any value at or below CHARGE_BATTERY_COUNT other
            // than DEF_BATTERY_UNKNOWN, for example 0, gives a charging pin.
            isStationCharging(battery) and isMegaStation -> {
                MegaChargingMapPinData(dist)
            }
            isStationCharging(battery) -> {
                ChargingMapPinData(dist)
            }
            // Example: available, distance 300, battery 3, discounting and mega gives
            // MegaRecommendedMapPinData(300, 3).
            isDiscounting and isMegaStation -> {
                MegaRecommendedMapPinData(dist, battery)
            }
            isDiscounting -> {
                RecommendedMapPinData(dist, battery)
            }
            isMegaStation -> {
                MegaNormalMapPinData(dist, battery)
            }
            else -> {
                NormalMapPinData(dist, battery)
            }
        }

    }

    private fun inRange(distance: Long): Boolean {
        return distance <= RULE_RANGE
    }

    private fun isBatteryLoadingState(batteryCount: Int): Boolean {
        return batteryCount == DEF_BATTERY_UNKNOWN
    }

    private fun isStationCharging(batteryCount: Int? = CHARGE_BATTERY_COUNT): Boolean {
        return batteryCount == null || (batteryCount <= CHARGE_BATTERY_COUNT)
    }

}
