/*
 * Picks one azimuth source at construction, the geomagnetic rotation vector when the device has it
 * and otherwise accelerometer plus magnetometer, and exposes its readings as LiveData.
 * startObserver copies logger and debugMode into that source, installs a callback that posts each
 * result, and registers the source with each sensor it needs; stopObserver unregisters it. Both
 * sources are singleton objects, so their callback and settings are shared by all helper instances
 * and the last startObserver call wins.
 */
package com.galmetia.network.maputil.utils

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class AzimuthHelper(sensorManager: SensorManager, var logger: ILog? = null) {

    companion object {

        private const val TAG = "AzimuthHelper"

        @JvmStatic
        fun getAzimuthFromOrientation(orientationAngles: FloatArray): Double {

            // Radians to degrees, shifted into 0–360: -π/2 gives -90, plus 360 is 270, and mod 360
            // keeps 270.
            return (Math.toDegrees(orientationAngles[0].toDouble()) + 360) % 360
        }
    }



    private val sensorEventListener : AzimuthChangeListener = if (sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR) != null) {

        GeomagneticRotationVectorSensorEventListener
    } else {
        OrientationAngleSensorEventListener
    }

    var debugMode = false



    data class AzimuthChangeData(val angle: Double?, val event: SensorEvent?)



    fun startObserver(sensorManager: SensorManager) : LiveData<AzimuthChangeData> {

        val azimuthMutableLiveData = MutableLiveData<AzimuthChangeData>()

        sensorEventListener.logger = logger
        sensorEventListener.debugMode = debugMode

        sensorEventListener.azimuthChangeListener = object : IAzimuthChangeListener {
            override fun onAccuracyChanged(accuracy: Int) {

                if (debugMode) {

                    logger?.let {
                        it.debug(TAG, "onAccuracyChanged $accuracy")
                    }
                }
            }

            override fun onAzimuthChanged(angle: Double?, event: SensorEvent?) {

                if (debugMode) {

                    logger?.let {
                        it.debug(TAG, "onAzimuthChanged Angle[$angle] rawData[$event]")
                    }
                }

                // postValue can be called from the sensor thread; LiveData delivers on the main
                // thread and may drop values posted before delivery.
                azimuthMutableLiveData.postValue(AzimuthChangeData(angle, event))
            }
        }


        sensorEventListener.apply {

            getObserverSensorType().forEach {

                logger?.apply {
                    debug(TAG, "sensorType<$it> ")
                }

                // Types with no default sensor are skipped without error; these logs are not gated
                // by debugMode.
                sensorManager.getDefaultSensor(it)?.let { sensor ->

                    logger?.apply {
                        debug(TAG, "registerListener sensor<$sensor>")
                    }

                    sensorManager . registerListener (
                        sensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI
                    )
                }
            }
        }

        return azimuthMutableLiveData
    }


    fun stopObserver(sensorManager: SensorManager) {
        sensorManager . unregisterListener(sensorEventListener)
    }

}
