/*
 * Sorts how long ago a DateTime was into a unit, using whole seconds up to now; a null DateTime
 * gives UNKNOWN.
 */
package scooter.domain

import app.log.AppLog
import app.util.getTag
import org.joda.time.DateTime
import org.joda.time.Seconds

enum class ElapsedTimeUnit {
    SECOND,
    MINUTE,
    HOUR,
    DAY,
    UNKNOWN;

    companion object {
        fun fromDateTime(dateTime: DateTime?): ElapsedTimeUnit {
            return if (dateTime == null) UNKNOWN else {
                val diff = Seconds.secondsBetween(dateTime , DateTime.now())
                val diffSeconds = diff.seconds
                AppLog.debugTagged(getTag(this),
                                   "getTypeFromDateTime dateTime<$dateTime> diffSeconds<$diffSeconds>")
                // Ranges are half-open: 59 s is SECOND, 60 s is MINUTE, 3600 s is HOUR and 86400 s
                // is DAY; a future time gives a negative count and also falls to DAY.
                when {
                    (diffSeconds in 0 until 60) -> SECOND
                    (diffSeconds in 60 until 3600) -> MINUTE
                    (diffSeconds in 3600 until 86400) -> HOUR
                    else -> DAY
                }
            }
        }
    }
}
