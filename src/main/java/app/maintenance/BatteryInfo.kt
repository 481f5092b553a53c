/*
 * Sealed battery readings in which each variant supplies a capacity and an estimated mileage, and
 * level recomputes a RangeLevel from capacity on every read.
 */
package app.maintenance

import app.util.toStatus

sealed class BatteryInfo(open val capacity: Int, charging: Boolean, open val estimatedRidingMileage: Double) {
    val level: RangeLevel get() = capacity.toStatus()

    /**
     * Stands for missing data with capacity -1 and mileage 0.0.
     */
    data class NoBatteryData(private var noData: Boolean? = null) : BatteryInfo(-1, false, 0.0)
    data class BatteryLevel(override val capacity: Int, override val estimatedRidingMileage: Double) : BatteryInfo(capacity, false, estimatedRidingMileage)
    data class BatteryMileage(override val capacity: Int, override val estimatedRidingMileage: Double) : BatteryInfo(capacity, false, estimatedRidingMileage)
}
