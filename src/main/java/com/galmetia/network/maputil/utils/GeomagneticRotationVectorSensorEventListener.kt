/*
 * Azimuth source backed only by the geomagnetic rotation vector sensor, turning each event's
 * rotation vector into degrees through the SensorEvent getAzimuth extension.
 */
package com.galmetia.network.maputil.utils

import android.hardware.Sensor
import android.hardware.SensorEvent

object GeomagneticRotationVectorSensorEventListener : AzimuthChangeListener() {

    private val observerSensorType = listOf(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR)


    override fun getObserverSensorType(): List<Int> {
        return observerSensorType
    }

    override fun computeAzimuth(event: SensorEvent) : Double {

        return event.getAzimuth()
    }
}
