/*
 * Builds the seven latest dates, one per weekday and ending today, keyed by their day string; the
 * array comes back ordered Monday to Sunday, not by date.
 */
package com.galmetia.network.maputil.greenhour

import org.joda.time.DateTime

object DateTimeUtils {

    @JvmStatic
    fun createDayOfWeekList(isPre: Boolean = false): Array<DateTime> {
        val weekMap = HashMap<String, DateTime>()
        // Joda DateTime.dayOfWeek: Monday=1, Sunday=7
        for (i in 1..7) {
            val weekTime = withPreviousDayOfWeek(i)
            weekMap[weekTime.getDefaultDayOfWeekString()] = weekTime
        }

        return weekMap.map { (_, value) -> value }
            .sortedBy { it.dayOfWeek }.toTypedArray()
    }

    @JvmStatic
    fun withPreviousDayOfWeek(i: Int): DateTime {
        val dateTime = DateTime.now().withDayOfWeek(i)
        // Today's date is not before now, hence the extra check; on a Wednesday, i=5 yields last
        // Friday.
        return if (dateTime.isBeforeNow || DateTime.now().dayOfWeek == i) {// 已過去或是今天則保留，否則退回上一週
            dateTime
        } else {
            dateTime.minusWeeks(1)
        }
    }
}
