/*
 * Immutable geographic point with latitude, longitude and a Joda timestamp that defaults to the
 * moment of construction; equality and hashing cover all three fields.
 */
package app.maintenance

import org.joda.time.DateTime

class Location2(val latitude: Double = 0.0
                , val longitude: Double = 0.0
                , val timestamp: DateTime = DateTime())  {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Location2) return false

        // Double.compareTo is used instead of ==, so two NaN coordinates count as equal while 0.0
        // and -0.0 do not, matching Double.hashCode below.
        if (latitude.compareTo(other.latitude) != 0) return false
        if (longitude.compareTo(other.longitude) != 0) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    override fun hashCode(): Int {
        var result = latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "Location(latitude=$latitude, longitude=$longitude, timestamp=$timestamp)"
    }
}
