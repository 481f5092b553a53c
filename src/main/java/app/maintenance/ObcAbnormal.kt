/*
 * Classifies an OBC error type as error, warning or normal, and converts it to and from JSON under
 * the keys err_type, err_code and err_time. create checks errorTypes before warningTypes. fromJson
 * and toJson both use the same three fields, with the time stored as epoch milliseconds.
 */
package app.maintenance

import app.api.ApiMarker
import org.joda.time.DateTime
import org.json.JSONObject

/**
 * OBC 이상 상태 (Error / Warning / Normal)
 */
sealed class ObcAbnormal private constructor(open val errorType: Int, open val errorCode: Int, open val dateTime: DateTime) : BatteryInfo(-1, false, 0.0), ApiMarker {
    /**
     * The normal state carries -1 for both type and code; when written out and read back, -1
     * matches neither set, so it comes back as ObcNormal.
     */
    data class ObcNormal(val updateTime: DateTime) : ObcAbnormal(-1, -1, updateTime)
    data class ObcWarning(override val errorType: Int, override val errorCode: Int, override val dateTime: DateTime) : ObcAbnormal(errorType, errorCode, dateTime)
    data class ObcError(override val errorType: Int, override val errorCode: Int, override val dateTime: DateTime) : ObcAbnormal(errorType, errorCode, dateTime)

    companion object {
        @JvmField
        val errorTypes = hashSetOf(208, 213, 216, 218)
        @JvmField
        val warningTypes = hashSetOf(51, 209, 210, 212, 214, 215, 219, 220, 222, 223)

        fun create(errorType: Int, errorCode: Int, dateTime: DateTime = DateTime.now()) = when {
            isError(errorType) -> ObcError(errorType, errorCode, dateTime)
            isWarning(errorType) -> ObcWarning(errorType, errorCode, dateTime)
            else -> ObcNormal(dateTime)
        }

        /**
         * Returns null when any of the three keys is missing; malformed JSON makes the JSONObject
         * constructor throw.
         */
        fun fromJson(json: String): ObcAbnormal? {
            return JSONObject(json).run {
                if (has("err_type") && has("err_code") && has("err_time"))
                    create(getInt("err_type"), getInt("err_code"), DateTime(getLong("err_time")))
                else null
            }
        }

        @JvmStatic
        fun toJson(obcAbnormal: ObcAbnormal): String {
            return JSONObject().apply {
                put("err_type", obcAbnormal.errorType)
                put("err_code", obcAbnormal.errorCode)
                put("err_time", obcAbnormal.dateTime.millis)
            }.toString()
        }

        // 타입 값을 byte 로 변환해 비교
        fun isError(i: Int) = errorTypes.map { it.toByte() }.contains(i.toByte())
        /**
         * Both sides are cut to their low 8 bits, so a type that equals a listed one modulo 256
         * also matches, e.g. 465 matches 209.
         */
        fun isWarning(i: Int) = warningTypes.map { it.toByte() }.contains(i.toByte())
    }
}
