/*
 * Gson model of an event history with a CacheTime and a Data list, returned ordered by snapTime.
 */
package com.galmetia.shared.data.remote.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class EventHistoryResponse constructor(
    @SerializedName("CacheTime")
    @Expose
    val cacheTime: DateTime,

    @SerializedName("Data")
    @Expose
    val events: MutableList<Event>?
) {
    // sorts the events in place
    fun getEventHistories(): List<Event> {
        // A null list yields a new empty list instead.
        val tempEvents = events ?: return ArrayList()

        // Ascending by snapTime, and the stable sort keeps equal times in received order.
        tempEvents.sortWith(kotlin.Comparator { o1, o2 -> compareValues(o1.snapTime, o2.snapTime) })

        return tempEvents
    }

}
