/*
 * Lists the find-scooter support modes, with NOT_SUPPORT meaning none.
 */
package scooter.domain

enum class FindScooterMode {
    NOT_SUPPORT,
    SINGLE_MODE,
    SEPARATE_MODE,
}
