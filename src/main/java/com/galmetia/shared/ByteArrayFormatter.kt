package com.galmetia.shared

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.util.dpToPx
import app.util.maskByte
import app.util.toHex

/**
 * The app.util byte, number and LiveData helpers in the static form that Java and the shared
 * domain classes call.
 */
object ByteArrayFormatter {

    /** Two lowercase hex digits a byte, e.g. [10, -1] gives "0aff". */
    @JvmStatic
    fun format(bytes: ByteArray): String = bytes.toHex()

    /** The byte read unsigned: -1 gives 255. */
    @JvmStatic
    fun toUnsignedInt(byte: Byte): Int = maskByte(byte)

    /**
     * The raw reading as a float, unscaled: TPMSStatus keeps the raw pressure and divides by 10
     * only to show it.
     */
    @JvmStatic
    fun toFloatValue(value: Int): Float = value.toFloat()

    @JvmStatic
    fun <T> asLiveData(data: MutableLiveData<T>): LiveData<T> = data

    @JvmStatic
    fun dpToPx(dp: Int): Int = dp.dpToPx()
}
