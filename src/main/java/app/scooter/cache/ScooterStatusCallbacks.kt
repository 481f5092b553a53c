/*
 * Refresh and start/stop-updates hooks that ScooterDataStore subclasses must supply.
 */
package app.scooter.cache

interface ScooterStatusCallbacks {
    fun refresh()

    fun stopUpdates()

    fun startUpdates()
}
