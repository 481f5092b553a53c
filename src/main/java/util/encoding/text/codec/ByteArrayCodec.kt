package util.encoding.text.codec

import android.util.Base64

/**
 * Text form of a byte array for JSON: Base64, as the app's other byte[] adapter writes it.
 */
object ByteArrayCodec {
    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.DEFAULT)

    @JvmStatic
    fun decode(text: String): ByteArray = Base64.decode(text, Base64.DEFAULT)
}
