/*
 * Lists the days Monday to Sunday, each holding its Joda-Time ISO day number, 1 for Monday to 7
 * for Sunday, and its index into DateFormatSymbols.weekdays, which starts at 1 for Sunday.
 */
package com.galmetia.common.ui.weekday

import java.text.DateFormatSymbols
import org.joda.time.DateTime

@Suppress("unused")
enum class Weekday(
    private val isoDay: Int,
    private val symbolIndex: Int
) {
    Monday(1, 2),
    Tuesday(2, 3),
    Wednesday(3, 4),
    Thursday(4, 5),
    Friday(5, 6),
    Saturday(6, 7),
    Sunday(7, 1);

    @Suppress("unused")
    fun getStartOfWeek(): DateTime {
        val today = DateTime().dayOfWeek
        // Days back to the latest such weekday, today included: on a Wednesday (3) for Monday (1)
        // diff is 2; for Friday (5) diff is -2, giving 5. The result keeps the current time of
        // day.
        val diff = today - isoDay
        val dayDiff = if (diff < 0) 7 + diff else diff
        return DateTime().minusDays(dayDiff)
    }

    fun getDisplayName(): String {
        return try {
            DateFormatSymbols().weekdays[symbolIndex]
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    companion object Lookup {
        private val week = arrayListOf(
            Monday,
            Tuesday,
            Wednesday,
            Thursday,
            Friday,
            Saturday,
            Sunday
        )
        fun getWeek(): ArrayList<Weekday> = week

        @Suppress("unused")
        @JvmStatic
        fun getToday(): Weekday {
            val today = DateTime().dayOfWeek

            return try {
                // ISO days 1 to 7 map to indices 0 to 6 because the list runs Monday first.
                getWeek()[today - 1]
            } catch (e: Exception) {
                e.printStackTrace()
                Monday
            }
        }
    }

}
