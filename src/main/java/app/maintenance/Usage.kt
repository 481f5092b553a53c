/*
 * Usage readings, each tagged with its unit.
 */
package app.maintenance

sealed class Usage(val unit: UsageUnit, open val value: Float?) {

    /**
     * Reading value returns this argument, null by default, not the 0f given to Usage.
     */
    data class NoUsage(override val value: Float? = null) : Usage(UsageUnit.NO_DATA, 0f)
    data class AHUsage(override val value: Float?) : Usage(UsageUnit.AH, value)
    data class KMUsage(override val value: Float?) : Usage(UsageUnit.KM, value)
}
