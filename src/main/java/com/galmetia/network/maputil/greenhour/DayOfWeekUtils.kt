/*
 * Formats a Joda DateTime as its day-of-week name in the default locale.
 */
package com.galmetia.network.maputil.greenhour

import org.joda.time.DateTime

fun DateTime.getDefaultDayOfWeekString(): String {
    return dayOfWeek().asText
}
