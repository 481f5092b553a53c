/*
 * Represents one swap with its Joda date and an efficiency value, and exposes the date as
 * locale-formatted month-day and time strings.
 */
package com.galmetia.smartclient.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Locale

import org.joda.time.DateTime

data class SwapRecord(
    @Expose
    @SerializedName("Date")
    val date: DateTime = DateTime.now(),
    @Expose
    @SerializedName("Efficiency")
    val efficiency: Double = 0.0
) {
    /**
     * Each getter builds a new SimpleDateFormat per call in the default time zone, so 09:05 on day
     * 5 of month 3 gives 03/05 and 09:05.
     */
    val dateOnly: String
        get() = SimpleDateFormat("MM/dd", Locale.getDefault()).format(date.toDate())

    val timeOnly: String
        get() = SimpleDateFormat("HH:mm", Locale.getDefault()).format(date.toDate())
}
