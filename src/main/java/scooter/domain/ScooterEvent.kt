/*
 * Pairs each scooter event with an integer code; UNKNOWN holds -1.
 */
package scooter.domain

enum class ScooterEvent(val code: Int) {
    Unlock(0x00),
    MotorOn(0x01),
    Lock(0x02),
    ScooterShutdown(99),
    UNKNOWN(-1)
}
