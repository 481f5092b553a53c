/*
 * Sorts the gap between two points into a Distance category. It converts Location2 values into
 * Android Location objects and measures them with distanceTo.
 */
package app.monitor

import android.location.Location
import app.maintenance.Distance
import app.maintenance.Location2

class LocationHelper {

    companion object {
        @JvmStatic
        fun isZeroCoordinate(coordinate: Location2?) : Boolean = isZero(coordinate)

        fun distanceCategoryBetween(
            startLocation: Location2? ,
            endLocation: Location2?
        ): Distance {
            val startLoc = toLocation(startLocation)
            val endLoc = toLocation(endLocation)
            // an end point missing or at 0,0 only gives an estimate
            val isEstimatedDistance = isZero(endLocation)
            return distanceCategory(startLoc , endLoc, isEstimatedDistance)
        }

        /**
         * A null start or end gives UnknownDistance, and the estimate flag is checked next. So
         * from distanceCategoryBetween, a null end gives Unknown, while an end at 0,0 with a start
         * present gives Estimated.
         */
        fun distanceCategory(
            startLocation: Location? ,
            endLocation: Location? ,
            isEstimatedDistance : Boolean
        ) : Distance {

            var result : Distance = Distance.UnknownDistance(null)
            startLocation?.run {
                endLocation?.run {
                    if (isEstimatedDistance) {
                        return Distance.EstimatedDistance(null)
                    } else {
                        val distance = startLocation.distanceTo(endLocation)
                        // distanceTo returns meters: above 1000 gives whole kilometers, truncated,
                        // so 2500 m gives 2; up to and including 1000 gives whole meters, so 999.7
                        // gives 999.
                        return if(distance < 0) Distance.UnknownDistance(null) else
                            if (distance > 1000) Distance.KilometerDistance((distance / 1000).toInt()) else Distance.MileageDistance(distance.toInt())
                    }
                }
            }
            return result
        }

        fun toLocation(point: Location2?): Location? {
            return point?.let {
                // Copies only latitude and longitude; a null point gives null.
                val loc = Location("GTC").apply {
                    latitude = it.latitude
                    longitude = it.longitude
                }
                loc
            }
        }

        fun isZero(endLocation: Location2?): Boolean {
            // Counts a point as zero only when both coordinates are exactly 0.0; a point with just
            // one zero coordinate is not zero.
            return endLocation == null || endLocation?.let {
                endLocation.latitude == 0.0 && endLocation.longitude == 0.0
            } ?: true
        }
    }
}
