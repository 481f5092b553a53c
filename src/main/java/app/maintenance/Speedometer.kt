/*
 * Holds a single integer speed reading, zero unless given otherwise.
 */
package app.maintenance

data class Speedometer(
    val speed: Int = 0
)
