/*
 * Holds one wheel's sensor reading, which create decodes from a four- or five-byte slice. Byte 0
 * is the status, bytes 1 and 2 a little-endian pressure, byte 3 the temperature and an optional
 * byte 4 the battery capability. toByte writes the first four fields back in the same order, and
 * showingString renders the pressure for display.
 */
package com.galmetia.scooter.domain.valueobj

import com.galmetia.shared.ByteArrayFormatter
import com.galmetia.shared.exception.GalmetiaException
import logging.Logger
import java.nio.ByteBuffer
import java.text.DecimalFormat

/**
 *
 * Represent the TPMS status
 *
 * @property status  : Normal -> 0x00
 * @property value: raw pressure, shown as psi after dividing by 10
 *
 *
 * */
data class TPMSStatus(val status : Int, val value : Float, val temperature : Int = -1, val batteryCapability: BatteryCapability = BatteryCapability.NotSupported) {

    sealed class BatteryCapability(open val capability: Int = -1) {
        object NotSupported : BatteryCapability(-1)
        data class Supported(@Transient override val capability: Int) : BatteryCapability(capability)

        companion object {
            /**
             * Any negative capability maps to NotSupported; since create reads byte 4 as a signed
             * byte, raw values 0x80 and above land there too.
             */
            @JvmStatic
            fun create(capability: Int): BatteryCapability = if (capability < 0) NotSupported else Supported(capability)
        }
    }

    /**
     * Example: value 300f divided by 10 shows "30.0"; any negative value shows the blank
     * placeholder.
     */
    val showingString: String
        get() = if (value >= 0) DecimalFormat("0.0").format(value / 10).toString() else "_ _"

    val isAbnormal: Boolean
        get() = status != 0


    fun toByte(): ByteArray {
        val byteBuff = ByteBuffer.allocate(4).putInt(value.toInt())

        // byte order of value is big-endian
        val value = byteBuff.array()
       // ByteBuffer writes big-endian, so index 3 is the low byte and index 2 the next, matching
       // the order create reads bytes 1 and 2; battery capability is not written.
       return byteArrayOf(status.toByte(),value[3],value[2],temperature.toByte())
    }

    override fun toString(): String {
        return "TPMSStatus(status=${if (status==0) "normal" else "abnormal"}, psi=${showingString}" +
                ",temperature = $temperature" +
                ",batteryCapability = $batteryCapability" +
                ",raw data {status: $status" +
                ", value : $value})"
    }

    companion object {
        private val TAG: String = "TPMSStatus"

        /**
         * Shared instances handed out by getNoData and getNotInstall; notInstall's negative value
         * makes showingString blank.
         */
        private val noData = TPMSStatus(0, 0f, 0)
        private val notInstall = TPMSStatus(0, -1f, -1)

        @JvmStatic
        fun create(status: Int, value: Float, temperature: Int): TPMSStatus = TPMSStatus(status,value,temperature)

        @JvmStatic
        @Throws(GalmetiaException.InvalidData::class)
        fun create(bytes: ByteArray?): TPMSStatus {
            // Fewer than four bytes, including null, raises InvalidData.
            if (!bytes.hasBasicInfo()) {
                throw GalmetiaException.InvalidData()
            }
            if (bytes == null) {
                throw GalmetiaException.InvalidData()
            }

            val status = ByteArrayFormatter.toUnsignedInt(bytes[0])

            // Example: bytes[1]=0x2C and bytes[2]=0x01 give (1 shl 8) + 44 = 300.
            val rawValue = (ByteArrayFormatter.toUnsignedInt(bytes[2]) shl 8) + ByteArrayFormatter.toUnsignedInt(bytes[1]).toInt()
            val temperature = ByteArrayFormatter.toUnsignedInt(bytes[3])
            val rowBatteryCapability = if (bytes.size >= 5) bytes[4].toInt() else -1

            Logger.log(TAG,"parser status result ${status}, parser value ${rawValue}")

            return TPMSStatus(
                status = status,
                value = ByteArrayFormatter.toFloatValue(rawValue),
                temperature = temperature,
                batteryCapability = BatteryCapability.create(rowBatteryCapability)
            )
        }

        fun getNotInstall(): TPMSStatus = notInstall

        fun getNoData(): TPMSStatus = noData

        private fun ByteArray?.hasBasicInfo(): Boolean = (this?.size ?: 0) >= 4

        @JvmStatic
        fun getTAG(): String {
            return TAG
        }

    }

}
