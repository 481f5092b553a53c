/*
 * Expresses how long ago a time was, as a count in the single unit that ElapsedTimeUnit picks for
 * it.
 */
package app.maintenance

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Seconds
import scooter.domain.ElapsedTimeUnit

class ElapsedTime(val type: ElapsedTimeUnit, val value: Long) {
    companion object {
        fun fromTime(time: DateTime?): ElapsedTime {

            val type = ElapsedTimeUnit.fromDateTime(time)
            val now = DateTime.now()
            // Counts whole units between time and now, so a time 90 seconds ago under MINUTE
            // yields 1; UNKNOWN yields -1 without measuring anything.
            val value = when (type) {
                ElapsedTimeUnit.SECOND -> Seconds.secondsBetween(time, now).seconds.toLong()
                ElapsedTimeUnit.MINUTE -> Minutes.minutesBetween(time, now).minutes.toLong()
                ElapsedTimeUnit.HOUR -> Hours.hoursBetween(time, now).hours.toLong()
                ElapsedTimeUnit.DAY -> Days.daysBetween(time, now).days.toLong()
                ElapsedTimeUnit.UNKNOWN -> -1L
            }
            return ElapsedTime(type, value)
        }
    }
}
