/*
 * Pairs a status code with a float value, where parse, create and fromCode all route the raw
 * integer through decodeTenths.
 */
package app.maintenance

import app.util.decodeTenths
import app.util.maskByte
import com.galmetia.shared.exception.GalmetiaException

class TpmsStatus(val status: Int, val value: Float) {
    fun formatValue(): String {
        // Non-negative values are truncated, so 32.7 formats as "32", and negative values show a
        // placeholder.
        return if (value >= 0) {
            value.toInt().toString()
        } else {
            "_ _"
        }
    }

    fun hasStatus(): Boolean {
        return status != 0
    }

    companion object {
        /**
         * A null array throws InvalidData, and a non-null array needs at least three bytes.
         */
        @JvmStatic
        fun parse(bytes: ByteArray?): TpmsStatus {
            // Byte 0 holds the status, bytes 1 and 2 the raw value (low byte first).
            return bytes?.let {
                // The status byte keeps its sign, so 0xFF becomes -1.
                val status = bytes[0].toInt()
                val valueByte = (maskByte(bytes[2]) shl 8) + maskByte(bytes[1])
                create(status, valueByte)
            } ?: throw GalmetiaException.InvalidData()
        }

        @JvmStatic
        fun create(tpmsStatus: Int, value: Int): TpmsStatus {
            return TpmsStatus(tpmsStatus, decodeTenths(value))
        }

        /**
         * Code 153 gives status -1 and any other code gives status 0, and the code itself is
         * decoded as the value.
         */
        fun fromCode(it: Int) = TpmsStatus(if (it == 153) {
            -1
        } else {
            0
        }, decodeTenths(it))

    }

    override fun toString(): String {
        return "TPMSStatus(status=$status, value=$value)"
    }

    override fun hashCode(): Int {
        var result = status
        result = 31 * result + value.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TpmsStatus) return false
        if (status != other.status) return false
        // Values are compared with compareTo, which keeps NaN equal to NaN in step with hashCode.
        if (value.compareTo(other.value) != 0) return false
        return true
    }

}
