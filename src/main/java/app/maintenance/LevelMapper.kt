package app.maintenance

/**
 * Maps an integer from 0 to 100 onto a RangeLevel bucket.
 */
open class LevelMapper {
    companion object {
        fun toRangeLevel(integer: Int?): app.maintenance.RangeLevel {
            // The ranges are checked from the top and never overlap, so 77 gives MEDIUM_HIGH and
            // 78 gives HIGH; null, negative values and values above 100 fall through to UNKNOWN.
            return if(integer in 78..100) {
                app.maintenance.RangeLevel.HIGH
            } else if (integer in 57..77) {
                app.maintenance.RangeLevel.MEDIUM_HIGH
            } else if (integer in 37..56) {
                app.maintenance.RangeLevel.MEDIUM
            } else if (integer in 21..36) {
                app.maintenance.RangeLevel.MEDIUM_LOW
            } else if (integer in 9..20) {
                app.maintenance.RangeLevel.LOW
            } else if (integer in 0..8) {
                app.maintenance.RangeLevel.ZERO
            } else {
                app.maintenance.RangeLevel.UNKNOWN
            }
        }
    }
}
