/*
 * Names scooter actions as plain constants with no numeric codes.
 */
package scooter.domain

enum class ScooterAction {
    LOCK,
    UNLOCK,
    OPEN_TRUNK,
    FIND_SCOOTER_BOTH,
    FIND_SCOOTER_LIGHT,
    FIND_SCOOTER_SOUND,
    SECURITY_BOOST_LOCK,
    SECURITY_BOOST_UNLOCK
}
