package com.galmetia.uilibgtc.m

import com.galmetia.uilibgtc.DimenRes
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.ValueRes
import com.galmetia.uilibgtc.level.BatteryCapacityColors

/**
 * Abstract with a private constructor, so it is never instantiated; the sets are reached only
 * through the companion.
 */
abstract class BatteryColorSets private constructor() {
    companion object {

        val highColors = BatteryCapacityColors(
            _highValue = R.drawable.ic_battery_high,
            _mediumHighValue = R.drawable.ic_battery_medium_high,
            _mediumValue = R.drawable.ic_battery_medium,
            _mediumLowValue = R.drawable.ic_battery_medium_low,
            _lowValue = R.drawable.ic_battery_low,
            _zeroValue = R.drawable.ic_battery_zero,
            _unknownValue = R.drawable.ic_battery_unknown
        )
        /**
         * Every known state shares one color; only UNKNOWN looks different.
         */
        val mediumHighColors = BatteryCapacityColors(
            _highValue = R.drawable.ic_battery_charging,
            _mediumHighValue = R.drawable.ic_battery_charging,
            _mediumValue = R.drawable.ic_battery_charging,
            _mediumLowValue = R.drawable.ic_battery_charging,
            _lowValue = R.drawable.ic_battery_charging,
            _zeroValue = R.drawable.ic_battery_charging,
            _unknownValue = R.drawable.ic_battery_unknown
        )
        val mediumColors = BatteryCapacityColors(
            _highValue = DimenRes.levelNormal,
            _mediumHighValue = DimenRes.levelNormal,
            _mediumValue = DimenRes.levelNormal,
            _mediumLowValue = DimenRes.levelNormal,
            _lowValue = DimenRes.levelNormal,
            _zeroValue = DimenRes.levelNormal,
            _unknownValue = DimenRes.levelUnknown
        )
        /**
         * Holds the same values as defaultColors: HIGH and MEDIUM_HIGH share tierHigh, while
         * MEDIUM_LOW through ZERO share tierLow.
         */
        val mediumLowColors = BatteryCapacityColors(
            _highValue = DimenRes.tierHigh,
            _mediumHighValue = DimenRes.tierHigh,
            _mediumValue = DimenRes.tierMedium,
            _mediumLowValue = DimenRes.tierLow,
            _lowValue = DimenRes.tierLow,
            _zeroValue = DimenRes.tierLow,
            _unknownValue = DimenRes.tierUnknown
        )
        val lowColors = BatteryCapacityColors(
            _highValue = DimenRes.levelHigh,
            _mediumHighValue = DimenRes.levelHigh,
            _mediumValue = DimenRes.levelMedium,
            _mediumLowValue = DimenRes.levelLow,
            _lowValue = DimenRes.levelLow,
            _zeroValue = DimenRes.levelLow,
            _unknownValue = DimenRes.levelUnknown
        )
        /**
         * ZERO and UNKNOWN both return stateEmpty, so an unknown capacity is shown the same as an
         * empty one.
         */
        val zeroColors = BatteryCapacityColors(
            _highValue = ValueRes.stateHigh,
            _mediumHighValue = ValueRes.stateHigh,
            _mediumValue = ValueRes.stateMedium,
            _mediumLowValue = ValueRes.stateLow,
            _lowValue = ValueRes.stateLow,
            _zeroValue = ValueRes.stateEmpty,
            _unknownValue = ValueRes.stateEmpty
        )

        /**
         * Only LOW and ZERO return levelLowWarning; the other known states stay levelNormal.
         */
        val unknownColors = BatteryCapacityColors(
            _highValue = DimenRes.levelNormal,
            _mediumHighValue = DimenRes.levelNormal,
            _mediumValue = DimenRes.levelNormal,
            _mediumLowValue = DimenRes.levelNormal,
            _lowValue = DimenRes.levelLowWarning,
            _zeroValue = DimenRes.levelLowWarning,
            _unknownValue = DimenRes.levelUnknown
        )
        val defaultColors = BatteryCapacityColors(
            _highValue = DimenRes.tierHigh,
            _mediumHighValue = DimenRes.tierHigh,
            _mediumValue = DimenRes.tierMedium,
            _mediumLowValue = DimenRes.tierLow,
            _lowValue = DimenRes.tierLow,
            _zeroValue = DimenRes.tierLow,
            _unknownValue = DimenRes.tierUnknown
        )

        /**
         * All seven states, UNKNOWN included, return levelDisabled, so the state has no effect on
         * the result.
         */
        val disabledColors = BatteryCapacityColors(
            _highValue = DimenRes.levelDisabled,
            _mediumHighValue = DimenRes.levelDisabled,
            _mediumValue = DimenRes.levelDisabled,
            _mediumLowValue = DimenRes.levelDisabled,
            _lowValue = DimenRes.levelDisabled,
            _zeroValue = DimenRes.levelDisabled,
            _unknownValue = DimenRes.levelDisabled
        )
    }
}
