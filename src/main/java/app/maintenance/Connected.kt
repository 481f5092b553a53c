/*
 * Status snapshot of a connected scooter: lock, engine, optional battery and optional location.
 */
package app.maintenance

data class Connected(private val locked: Boolean,
                     private val engineOn: Boolean,
                     private val battery: BatteryInfo?,
                     private val location: Location2?) : StatusHolder()
