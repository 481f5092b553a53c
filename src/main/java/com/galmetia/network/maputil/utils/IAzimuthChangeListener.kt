package com.galmetia.network.maputil.utils

import android.hardware.SensorEvent

/**
 * Callback receiving computed azimuth degrees with the raw event, and accuracy changes.
 */
interface IAzimuthChangeListener {

    fun onAzimuthChanged(angle: Double?, event: SensorEvent?)

    fun onAccuracyChanged(accuracy: Int)
}
