/*
 * Orders swap records oldest first by date millis; a null record throws NullPointerException.
 */
package com.galmetia.smartclient.gnfirst.ridingefficiency

import com.galmetia.smartclient.webapi.response.SwapRecord

class SwapDateComparator: Comparator<SwapRecord> {
    override fun compare(o1: SwapRecord?, o2: SwapRecord?): Int {
        return compareValues(o1!!.date.millis, o2!!.date.millis)
    }
}
