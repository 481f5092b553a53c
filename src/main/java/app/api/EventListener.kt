package app.api

import app.maintenance.ScooterLocation

interface EventListener {
/**
 * Location is nullable, so implementations must handle a null argument.
 */
fun handleEvent(location: ScooterLocation?)
}
