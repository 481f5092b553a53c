/*
 * Data holder wrapping a single Speedometer for the dashboard.
 */
package app.maintenance

data class Dashboard(private val speedometer: Speedometer)
