/*
 * Parses a scooter's raw tire-pressure payload into front and rear TPMSStatus values: bytes 0–3
 * describe the front wheel, 4–7 the rear, and optional bytes 8 and 9 carry each wheel's SoC byte.
 * create first checks the length and returns the shared TPMSNoData object when there are fewer
 * than 8 bytes. Otherwise it slices each wheel with extractWheelInfo and hands the slice to
 * TPMSStatus.create.
 */
package com.galmetia.scooter.domain.valueobj

import com.galmetia.shared.exception.GalmetiaException

open class ScooterTPMSStatus(val frontTpmsStatus: TPMSStatus, val rearTpmsStatus: TPMSStatus) {
    /**
     * True only when both wheels carry a negative pressure, as the not-installed statuses (-1f)
     * do.
     */
    val isNoData = frontTpmsStatus.value < 0f && rearTpmsStatus.value < 0f

    fun isAbnormal(): Boolean = frontTpmsStatus.isAbnormal || rearTpmsStatus.isAbnormal

    override fun toString(): String =
        "ScooterTPMSStatus(\n" +
                "frontTpmsStatus=$frontTpmsStatus" +
                ",rearTpmsStatus=$rearTpmsStatus" +
                ",\nisNoData=$isNoData)"


    companion object {
        const val TPMS_INFO_LENGTH = 8
        const val TPMS_INFO_WITH_SOC_LENGTH = 10

        @JvmStatic
        @Throws(GalmetiaException.InvalidData::class)
        fun create(bytes : ByteArray?) : ScooterTPMSStatus {
            if (!bytes.hasTpmsInfo()) {
                return TPMSNoData
            }

            val front = TPMSStatus.create(bytes?.let { extractWheelInfo(true, it) })
            val rear = TPMSStatus.create(bytes?.let { extractWheelInfo(false, it) })

            return ScooterTPMSStatus(front, rear)
        }

        private fun ByteArray?.hasTpmsInfo(): Boolean = (this?.size ?: 0) >= TPMS_INFO_LENGTH
        private fun ByteArray.hasSocInfo(): Boolean = size >= TPMS_INFO_WITH_SOC_LENGTH

        // Takes the 4 bytes of one wheel, plus its SoC byte when the data carries it
        fun extractWheelInfo(front: Boolean, data: ByteArray): ByteArray {
            val hasSoc = data.hasSocInfo()
            val statusIndex: Int = if (front) 0 else 4
            val socIndex: Int = if (front) 8 else 9
            // Example: a 10-byte payload for the rear wheel gives bytes 4..7 followed by byte 9,
            // five bytes in all.
            val size = if (hasSoc) 5 else 4

            val wheelInfo = ByteArray(size)

            data.copyInto(wheelInfo, 0, statusIndex, statusIndex + 4)
            if (hasSoc) {
                data.copyInto(wheelInfo, 4, socIndex, socIndex + 1)
            }

            return wheelInfo
        }
    }
}
