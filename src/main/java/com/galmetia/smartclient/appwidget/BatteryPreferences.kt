/*
 * Battery snapshot for the widget; level is -1 when no reading is given.
 */
package com.galmetia.smartclient.appwidget

data class BatteryPreferences(
    val level: Int = -1, val isCharging: Boolean = false, val isFullCharged: Boolean = false
)
