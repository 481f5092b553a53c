/*
 * Holds a status for one scooter under each connection type.
 */
package scooter.state

import app.event.Command
import app.maintenance.BatteryInfo
import app.maintenance.Connected
import app.maintenance.Dashboard
import app.maintenance.Location2
import app.maintenance.Speedometer
import app.maintenance.StatusHolder

open class ScooterSession(scooterId: String, model: ScooterModel2, private val config: Command?) {
    private var states: HashMap<ConnectionType, StatusHolder> = hashMapOf()

    init {
        val speedometer = Speedometer()
        val dashboard = Dashboard(speedometer)
        val location = Location2(latitude = 25.048272, longitude = 121.550275)
        // Only REMOTE is seeded, with a fixed state: locked, engine off, battery capacity 9,
        // mileage 0.038 and fixed coordinates. LOCAL has no entry.
        states[ConnectionType.REMOTE] =
                Connected(true, false, battery = BatteryInfo.BatteryMileage(9, 0.038), location = location)
    }

    fun setEnabled(enabled: Boolean) {

    }
}
