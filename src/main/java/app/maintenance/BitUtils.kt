/*
 * Tests single bits in a byte array, counting from the low bit of the first byte.
 */
package app.maintenance

class BitUtils {
    companion object {
        // Bit 0 is the least significant bit of the first byte.
        fun testBit(byteData: ByteArray?, bit: Int): Boolean {
            if (byteData == null) return false
            // Bit 10 reads byte 1 (10 shr 3) at position 2 within it, and a null array or a byte
            // index past the end returns false.
            val maxPos = bit shr 3;
            if (byteData.size - 1 < maxPos) {
                return false
            }
            val remainder = bit % 8
            val shiftRemainder = byteData[maxPos].toInt() shr remainder
            if (shiftRemainder.and(0x01) == 1) {
                return true
            }

            return false
        }
    }
}
