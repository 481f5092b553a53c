/*
 * Battery states reported while charging; both variants forward their capacity and mileage to
 * BatteryInfo with the charging flag set to true.
 */
package app.maintenance

sealed class BatteryCharge(private val chargeCapacity: Int, private val chargeRidingMileage: Double)
    : BatteryInfo(chargeCapacity, true, chargeRidingMileage) {

    data class Charging(override val capacity: Int, override val estimatedRidingMileage: Double)
        : BatteryCharge(capacity, estimatedRidingMileage)

    data class FullCharged(override val capacity: Int, override val estimatedRidingMileage: Double)
        : BatteryCharge(capacity, estimatedRidingMileage)

}
