/*
 * Holds fixed BatteryCapacityColors tables, and each one turns a RangeLevel into a single resource
 * id through valueFor. Across tables the ids are drawables, strings or colors, so a caller must
 * hand the result to the API that matches the table it chose. All tables are created once in the
 * companion and shared. None can change afterwards, because their fields are private vals.
 */
package com.galmetia.uilibgtc.m

import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.level.BatteryCapacityColors

/**
 * The private constructor leaves the companion's tables as the only way to use this class.
 */
abstract class BatteryColorSets private constructor() {
    companion object {

        /**
         * Gives a distinct battery icon per level; for example, LOW gives ic_battery_low and
         * UNKNOWN gives ic_battery_unknown.
         */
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
         * Every known level shows the charging icon; only UNKNOWN differs, giving
         * ic_battery_unknown.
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
        /**
         * Every known level gives levelNormal text, and UNKNOWN gives levelUnknown.
         */
        val mediumColors = BatteryCapacityColors(
            _highValue = R.string.levelNormal,
            _mediumHighValue = R.string.levelNormal,
            _mediumValue = R.string.levelNormal,
            _mediumLowValue = R.string.levelNormal,
            _lowValue = R.string.levelNormal,
            _zeroValue = R.string.levelNormal,
            _unknownValue = R.string.levelUnknown
        )
        /**
         * Holds the same values as defaultColors: every known state shows i_battery_unit_capacity,
         * which ActionItemAdapter recognises by its id.
         */
        val mediumLowColors = BatteryCapacityColors(
            _highValue = R.string.i_battery_unit_capacity,
            _mediumHighValue = R.string.i_battery_unit_capacity,
            _mediumValue = R.string.i_battery_unit_capacity,
            _mediumLowValue = R.string.i_battery_unit_capacity,
            _lowValue = R.string.i_battery_unit_capacity,
            _zeroValue = R.string.i_battery_unit_capacity,
            _unknownValue = R.string.tierUnknown
        )
        /**
         * Splits the known levels three ways: HIGH and MEDIUM_HIGH give levelHigh, MEDIUM gives
         * levelMedium, and MEDIUM_LOW, LOW and ZERO give valueFormatText.
         */
        val lowColors = BatteryCapacityColors(
            _highValue = R.string.levelHigh,
            _mediumHighValue = R.string.levelHigh,
            _mediumValue = R.string.levelMedium,
            _mediumLowValue = R.string.valueFormatText,
            _lowValue = R.string.valueFormatText,
            _zeroValue = R.string.valueFormatText,
            _unknownValue = R.string.levelUnknown
        )
        /**
         * ZERO and UNKNOWN both return battery_state_empty, so an unknown capacity is shown the same
         * as an empty one.
         */
        val zeroColors = BatteryCapacityColors(
            _highValue = R.color.battery_state_high,
            _mediumHighValue = R.color.battery_state_high,
            _mediumValue = R.color.battery_state_medium,
            _mediumLowValue = R.color.battery_state_low,
            _lowValue = R.color.battery_state_low,
            _zeroValue = R.color.battery_state_empty,
            _unknownValue = R.color.battery_state_empty
        )

        /**
         * LOW and ZERO give levelLowWarning, the other known levels give levelNormal, and UNKNOWN
         * gives levelUnknown.
         */
        val unknownColors = BatteryCapacityColors(
            _highValue = R.string.levelNormal,
            _mediumHighValue = R.string.levelNormal,
            _mediumValue = R.string.levelNormal,
            _mediumLowValue = R.string.levelNormal,
            _lowValue = R.string.levelLowWarning,
            _zeroValue = R.string.levelLowWarning,
            _unknownValue = R.string.levelUnknown
        )
        /**
         * Every known level gives i_battery_unit_capacity, so the text cannot tell levels apart;
         * only UNKNOWN gives tierUnknown.
         */
        val defaultColors = BatteryCapacityColors(
            _highValue = R.string.i_battery_unit_capacity,
            _mediumHighValue = R.string.i_battery_unit_capacity,
            _mediumValue = R.string.i_battery_unit_capacity,
            _mediumLowValue = R.string.i_battery_unit_capacity,
            _lowValue = R.string.i_battery_unit_capacity,
            _zeroValue = R.string.i_battery_unit_capacity,
            _unknownValue = R.string.tierUnknown
        )

        /**
         * All seven levels, UNKNOWN included, give levelDisabled, so the level passed in has no
         * effect on the result.
         */
        val disabledColors = BatteryCapacityColors(
            _highValue = R.string.levelDisabled,
            _mediumHighValue = R.string.levelDisabled,
            _mediumValue = R.string.levelDisabled,
            _mediumLowValue = R.string.levelDisabled,
            _lowValue = R.string.levelDisabled,
            _zeroValue = R.string.levelDisabled,
            _unknownValue = R.string.levelDisabled
        )
    }
}
