/*
 * Azimuth source fusing accelerometer and magnetometer: each event from either sensor overwrites
 * that sensor's stored latest reading, then a rotation matrix is rebuilt from both stored readings
 * and reduced to an azimuth in degrees. The stored readings live in this singleton and are shared
 * across every registration.
 */
package com.galmetia.network.maputil.utils

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorManager

object OrientationAngleSensorEventListener : AzimuthChangeListener() {


    // Latest readings from accelerometer and magnetometer.
    private val accelerometerReading = FloatArray(3)
    private val magnetometerReading = FloatArray(3)

    private val observerSensorType = listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)


    override fun getObserverSensorType(): List<Int> {
        return observerSensorType
    }

    override fun computeAzimuth(event: SensorEvent): Double {

        log(LogType.DEBUG, "computeAzimuth $event")

        val rotationMatrix = FloatArray(9)
        val orientationAngles = FloatArray(3)

        // Only the first three values are copied; the other sensor's array keeps its last reading,
        // which stays zeros until that sensor first reports.
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> {
                System.arraycopy(
                    event.values, 0, accelerometerReading,
                    0, accelerometerReading.size
                )
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                System.arraycopy(
                    event.values, 0, magnetometerReading,
                    0, magnetometerReading.size
                )
            }
        }

        // Update rotation matrix, which is needed to update orientation angles.
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerReading, magnetometerReading)
        // "rotationMatrix" now has up-to-date information.

        SensorManager.getOrientation(rotationMatrix, orientationAngles)

        // orientationAngles[0] is azimuth in radians, converted here to 0–360 degrees.
        val azimuth = AzimuthHelper.getAzimuthFromOrientation(orientationAngles)

        log(LogType.DEBUG, "AzimuthFromOrientation result : $azimuth")

        return azimuth
    }
}
