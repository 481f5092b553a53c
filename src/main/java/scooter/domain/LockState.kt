/*
 * fromCode maps lock codes 0, 1 and 2 to states and returns UNKNOWN for any other value; the
 * constructor code is not kept as a property.
 */
package scooter.domain

/**
 *  CLOSED - 0 - 閉じている(開いていない)
 *  OPEN - 1 - 開いている
 *  LOCK - 2 - 鍵がかかっている
 */
enum class LockState(code: Int) {
    CLOSED(0x00),
    OPEN(0x01),
    LOCK(0x02),
    UNKNOWN(-1);

    companion object {
        fun fromCode(code: Int): LockState {
            return when (code) {
                0 -> CLOSED
                1 -> OPEN
                2 -> LOCK
                else -> UNKNOWN
            }
        }
    }
}
