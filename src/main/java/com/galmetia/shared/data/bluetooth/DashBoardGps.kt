/*
 * Encodes a latitude and longitude as two big-endian doubles, latitude first, forming the 16-byte
 * payload of the GPS dashboard commands. parse reads them back in the same order.
 */
package com.galmetia.shared.data.bluetooth

import java.nio.ByteBuffer

data class DashBoardGps(val lat: Double, val lng: Double) : IBTDashboardCommandDataObject {


    companion object {
        @JvmStatic
        fun create(dataByte: ByteArray): DashBoardGps {
            return parse(dataByte)
        }

        fun parse(dataByte: ByteArray): DashBoardGps {


            // Fewer than 16 bytes throws before reading; bytes after the first 16 are ignored.
            if (dataByte.size < 16) {
                throw IllegalArgumentException("size not match")
            }

            val bf = ByteBuffer.wrap(dataByte)

            return DashBoardGps(bf.double, bf.double)
        }
    }

    override fun getAsBytes(): ByteArray {
        val buffer = ByteBuffer.allocate(Double.SIZE_BYTES + Double.SIZE_BYTES)
        buffer.putDouble(lat)


        buffer.putDouble(lng)

        return buffer.array()
    }

}
