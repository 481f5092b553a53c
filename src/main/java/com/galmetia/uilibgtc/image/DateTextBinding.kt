/*
 * Formats a nullable Joda DateTime as "yyyy-MM-dd HH-mm" into the TextView; a null time leaves the
 * existing text unchanged.
 */
@file:JvmName("DateTextBinding")

package com.galmetia.uilibgtc.image

import android.widget.TextView

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

fun setDateText(tv: TextView, time: DateTime?) {

    time?.let {
        val sf = DateTimeFormat.forPattern("yyyy-MM-dd HH-mm")
        val strDate = it.toString(sf)
        tv.text = strDate
    }
}
