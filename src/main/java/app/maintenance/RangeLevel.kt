/*
 * Range buckets ordered from HIGH down to ZERO, plus UNKNOWN.
 */
package app.maintenance

enum class RangeLevel {
   HIGH,
   MEDIUM_HIGH,
   MEDIUM,
   MEDIUM_LOW,
   LOW,
   ZERO,
   UNKNOWN
}
