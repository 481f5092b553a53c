/*
 * Lets Moshi read and write LocalDateTime as text, using the ISO date-time format in both
 * directions.
 */
package zendesk.guidekit.android.internal.rest.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Adapter to convert DateTime to ISO string and vice versa
 */
internal class LocalDateTimeJsonAdapter {

    private val formatter: DateTimeFormatter = DateTimeFormatter.ISO_DATE_TIME

    @FromJson
    fun fromJson(dateTimeString: String): LocalDateTime {
        // A trailing offset or zone is accepted and dropped; unparseable text throws
        // DateTimeParseException.
        return LocalDateTime.parse(dateTimeString, formatter)
    }

    @ToJson
    fun toJson(dateTime: LocalDateTime): String {
        return dateTime.format(formatter)
    }
}
