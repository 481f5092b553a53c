/*
 * Lists the scooter variants; the constants carry no data.
 */
package scooter.domain

enum class ScooterVariant {
    M,
    KM
}
