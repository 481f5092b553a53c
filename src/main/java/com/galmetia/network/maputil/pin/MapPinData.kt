/*
 * Immutable pin state. Each subclass fixes the flags and, in most cases, the battery count. The
 * two derived flags are computed once from the constructor values. The class is sealed, so a when
 * expression over it can be exhaustive without an else.
 */
package com.galmetia.network.maputil.pin

/**
 * 地图站点标记的最小资料单元
 */
sealed class MapPinData(
    val distance: Long,
    val batteryCount: Int,
    val isDiscounting: Boolean,
    val isAvailable: Boolean,
    val isMegaStation: Boolean
) {
    /**
     * Inclusive: a distance of 5000 is in range, 5001 is not.
     */
    val inRange: Boolean = distance <= RULE_RANGE
    /**
     * Outside pins can also carry DEF_BATTERY_UNKNOWN.
     */
    val isLoading: Boolean = batteryCount == DEF_BATTERY_UNKNOWN

    /**
     * Debug text that starts with the concrete subclass name and then gives one field per line.
     */
    override fun toString(): String {
        var log = this.javaClass.simpleName + ":\n"
        log += "Range : $distance\n"
        log += "BatteryCount : $batteryCount\n"
        log += "Discounting : $isDiscounting\n"
        log += "available : $isAvailable\n"
        log += "isMegaStation : $isMegaStation"

        return log
    }
}
