/*
 * Pairs each scooter command with a fixed integer code; no reverse lookup exists here.
 */
package scooter.domain

enum class ScooterCommand(val code: Int) {
    LOCK(1),
    LOCK_AND_HANDLE_LOCK(3),
    UNLOCK(4),
    OPEN_TRUNK(5),
    HORN(6),
    LIGHT_FLASH(7),
    LIGHT_FLASH_AND_HORN(8);
}
