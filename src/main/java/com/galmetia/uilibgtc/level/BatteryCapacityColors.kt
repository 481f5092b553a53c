/*
 * Maps each RangeLevel to one of seven resource ids fixed at construction; BatteryColorSets builds
 * the shared instances.
 */
package com.galmetia.uilibgtc.level

import app.maintenance.RangeLevel

open class BatteryCapacityColors(
    private val _highValue: Int,
    private val _mediumHighValue: Int,
    private val _mediumValue: Int,
    private val _mediumLowValue: Int,
    private val _lowValue: Int,
    private val _zeroValue: Int,
    private val _unknownValue: Int
) {

    /**
     * The when lists every RangeLevel constant with no else, so a new constant needs a branch and
     * a constructor argument here.
     */
    open fun valueFor(batteryCapacityState: RangeLevel): Int {
        return when (batteryCapacityState) {
            RangeLevel.HIGH -> this._highValue
            RangeLevel.MEDIUM_HIGH -> this._mediumHighValue
            RangeLevel.MEDIUM -> this._mediumValue
            RangeLevel.MEDIUM_LOW -> this._mediumLowValue

            RangeLevel.LOW -> this._lowValue
            RangeLevel.ZERO -> this._zeroValue
            RangeLevel.UNKNOWN -> this._unknownValue
        }
    }
}
