/*
 * Base sensor listener that filters events down to the sensor types a subclass declares, asks the
 * subclass to turn each matching event into an azimuth, and forwards non-null results and accuracy
 * changes to one callback. Logging goes through an optional logger and is silenced unless
 * debugMode is set.
 */
package com.galmetia.network.maputil.utils

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

abstract class AzimuthChangeListener : SensorEventListener {


    var azimuthChangeListener : IAzimuthChangeListener? = null
    var logger : ILog? = null
    var debugMode = false

    val TAG: String = this::class.java.simpleName

    abstract fun getObserverSensorType(): List<Int>

    abstract fun computeAzimuth(event: SensorEvent): Double?

    fun isTargetSensor(sensor: Sensor?) : Boolean = sensor?.type in getObserverSensorType()

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

        if (isTargetSensor(sensor)) {

            azimuthChangeListener?.onAccuracyChanged(accuracy)
        }
    }



    override fun onSensorChanged(event: SensorEvent?) {

        // A null event gives a null type, which is never in the list, so the !! below cannot meet
        // null.
        if (isTargetSensor(event?.sensor)) {

            computeAzimuth(event!!)?.let {

                log(LogType.DEBUG, "computeAzimuth result $it")
                azimuthChangeListener?.onAzimuthChanged(it, event)
            }
        }
    }



    fun log(logType: LogType, message: String) {

        if (debugMode) {

            when(logType) {
                LogType.INFO -> logger?.info(TAG, message)
                LogType.DEBUG -> logger?.debug(TAG, message)
                LogType.WARING -> logger?.waring(TAG, message)
                LogType.ERROR -> logger?.error(TAG, message)
            }
        }
    }



    enum class LogType {
        DEBUG,
        ERROR,
        INFO,
        WARING,
    }
}
