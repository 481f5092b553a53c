/*
 * Lists the scooter models a session can be created for.
 */
package scooter.state

enum class ScooterModel2 {
    AX,
    AX_VAVE,
    BX,
    BY,
    FX,
    PX
}
