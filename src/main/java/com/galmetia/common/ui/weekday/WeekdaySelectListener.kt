package com.galmetia.common.ui.weekday

/**
 * Called by WeekdaySheet when the done button is tapped.
 */
interface WeekdaySelectListener {
    fun onWeekdaySelected(day: Weekday)
}
