/*
 * Models a scooter fault record as a sealed hierarchy of error, warning and learning entries that
 * differ only in severity, and converts them to and from a JSON string. fromJson reads the
 * severity name to pick the subclass, and toJson writes the same four keys back, so a record
 * survives a round trip. Sorting puts newer entries first, and equality is decided by comparing
 * hash codes.
 */
package app.maintenance

import app.api.ApiMarker
import java.io.Serializable
import org.joda.time.DateTime
import org.json.JSONObject

sealed class ScooterAbnormal(
    open val errorType: Int,
    open val errorCode: Int,
    open val dateTime: DateTime,
    val severity: Severity
) : Comparable<ScooterAbnormal>, Serializable, ApiMarker {

    companion object {
        @JvmStatic
        fun fromJson(jsonString: String): ScooterAbnormal? {
            val json = JSONObject(jsonString)

            // Returns null when any required key is absent; only RAW_TYPE is optional.
            if (!json.has("TYPE_ORDINAL") || !json.has("ERROR_CODE") || !json.has("DATETIME_MILLIS")) {
                return null
            }

            // The key holds the enum name, as toJson writes it, and valueOf throws for any name
            // other than ERR, WAR or LEARNING.
            val severity = Severity.valueOf(json.getString("TYPE_ORDINAL"))
            val errorCode = json.getInt("ERROR_CODE")
            val dateTime = DateTime(json.getLong("DATETIME_MILLIS"))
            // A missing RAW_TYPE leaves errorType at -1.
            val rawType = if (json.has("RAW_TYPE")) json.getInt("RAW_TYPE") else -1

            // The when covers every Severity constant with no else, so a new constant needs a
            // branch here.
            return when (severity) {
                Severity.ERR -> ScooterError(rawType, errorCode, dateTime)
                Severity.WAR -> ScooterWarning(rawType, errorCode, dateTime)
                Severity.LEARNING -> ScooterLearning(rawType, errorCode, dateTime)
            }
        }

        fun toJson(scooterAbnormal: ScooterAbnormal): String {
            val json = JSONObject().apply {
                put("RAW_TYPE", scooterAbnormal.errorType)
                put("ERROR_CODE", scooterAbnormal.errorCode)
                // Time is stored as epoch milliseconds, matching DateTime(long) in fromJson.
                put("DATETIME_MILLIS", scooterAbnormal.dateTime.millis)
                put("TYPE_ORDINAL", scooterAbnormal.severity.name)
            }

            return json.toString()
        }
    }

    // Newer entries sort first.
    override fun compareTo(other: ScooterAbnormal): Int {
        // Example: other at 2000 ms and this at 1000 ms gives a positive result, so this sorts after.
        return other.dateTime.millis.compareTo(dateTime.millis)
    }

    override fun equals(other: Any?): Boolean {
        val o = other as? ScooterAbnormal
        return o != null && hashCode() == o.hashCode()
    }

    // errorType and errorCode concatenated as decimal digits.
    fun code(): Int = "${errorType}${errorCode}".toInt()

    override fun hashCode(): Int {
        var result = errorType
        result = 31 * result + errorCode
        result = 31 * result + dateTime.hashCode()
        result = 31 * result + severity.hashCode()
        // For example, errorType 1 and errorCode 23 give code 123, and the -1 default with
        // errorCode 5 gives -15.
        result = 31 * result + code()
        return result
    }

    fun toJson(): String = Companion.toJson(this)

    enum class Severity {
        ERR, WAR, LEARNING
    }

    enum class Action {
        NONE, FIND_GOSTATION, SERVICE_RESERVATION
    }

    data class ScooterError(
        override val errorType: Int,
        override val errorCode: Int,
        override val dateTime: DateTime
    ) : ScooterAbnormal(errorType, errorCode, dateTime, Severity.ERR)

    data class ScooterWarning(
        override val errorType: Int,
        override val errorCode: Int,
        override val dateTime: DateTime
    ) : ScooterAbnormal(errorType, errorCode, dateTime, Severity.WAR)

    data class ScooterLearning(
        override val errorType: Int,
        override val errorCode: Int,
        override val dateTime: DateTime
    ) : ScooterAbnormal(errorType, errorCode, dateTime, Severity.LEARNING)
}
