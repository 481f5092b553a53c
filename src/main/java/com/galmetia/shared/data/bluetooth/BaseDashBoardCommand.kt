/*
 * Encodes and decodes a dashboard command frame: a big-endian two-byte command type, a one-byte
 * command version, then a payload that takes every remaining byte. parse splits raw bytes into
 * those fields and wraps the payload in an anonymous data object that returns that same array.
 * asByteArray rebuilds the frame from dataBytes, which is read from the data object on every
 * access. Equality compares type, version and payload contents.
 */
package com.galmetia.shared.data.bluetooth

import com.galmetia.shared.ByteArrayFormatter
import com.google.gson.annotations.SerializedName
import java.nio.ByteBuffer

open class BaseDashBoardCommand(
    @SerializedName("commandType")
    override val commandType: Short,
    @SerializedName("commandVersion")
    override val commandVersion: Byte,
    @SerializedName("data")
    val data: IBTDashboardCommandDataObject
) : IBTDashboardCommandObject {

    companion object {
        @JvmStatic
        fun create(dataBytes: ByteArray): BaseDashBoardCommand {
            return parse(dataBytes)
        }

        fun parse(dtaByte: ByteArray): BaseDashBoardCommand {

            // ByteBuffer reads big-endian, so bytes 00 01 02 AA BB give type 1, version 2 and
            // payload AA BB; fewer than three bytes throws BufferUnderflowException.
            val buffer = ByteBuffer.wrap(dtaByte)
            val commandType: Short = buffer.short
            val commandVersion: Byte = buffer.get()
            val dataBytes: ByteArray = ByteArray(buffer.remaining())
            buffer.get(dataBytes)

            return BaseDashBoardCommand(commandType,
                commandVersion,
                object : IBTDashboardCommandDataObject {
                    override fun getAsBytes(): ByteArray {
                        return dataBytes
                    }
                })
        }
    }


    override fun asByteArray(): ByteArray {
        // Header is two bytes for the type plus one for the version, so a 16-byte GPS payload
        // gives a 19-byte frame.
        val buffer = ByteBuffer.allocate(dataBytes.size +        Short.SIZE_BYTES + Byte.SIZE_BYTES)

        buffer.putShort(commandType)
        buffer.put(commandVersion)
        buffer.put(dataBytes)

        return buffer.array()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BaseDashBoardCommand) return false
        if (commandType != other.commandType) return false
        if (commandVersion != other.commandVersion) return false
        // Arrays compare by reference with ==, so the payload is compared by contents.
        if (!dataBytes.contentEquals(other.dataBytes)) return false

        return true
    }

    /**
     * Delegates to data each time, so a DashBoardGps payload builds a fresh array on every read.
     */
    override val dataBytes: ByteArray
        get() = data.getAsBytes()


    override fun hashCode(): Int {
        var result: Int = commandType.toInt()
        result = 31 * result + commandVersion
        result = 31 * result + dataBytes.contentHashCode()
        return result
    }

    override fun toString(): String {
        return this::class.java.simpleName +
                "(commandType=${commandType}, commandVersion=${commandVersion}, " + " " +
                "dataBytes=${ByteArrayFormatter.format(this.dataBytes)})"
    }


}
