/*
 * Declares a callback that gets a possibly null Location2 for each handled event.
 */
package app.api

import app.maintenance.Location2

interface EventListener {
fun handleEvent(location: Location2?)
}
