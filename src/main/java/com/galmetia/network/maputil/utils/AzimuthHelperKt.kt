@file:JvmName("AzimuthHelperKt")

package com.galmetia.network.maputil.utils

import android.hardware.SensorEvent
import android.hardware.SensorManager

/**
 * Expects a rotation-vector event. The values are read as a rotation vector, and the result is in
 * degrees within [0, 360).
 */
fun SensorEvent . getAzimuth() : Double {

    // Rotation matrix from the rotation vector of this event.
    val rotationMatrix = FloatArray(9).also {

        SensorManager.getRotationMatrixFromVector(it, this.values)
    }
    // Express the updated rotation matrix as three orientation angles.
    val azimuthDegree = FloatArray(3).also {

        SensorManager.getOrientation(rotationMatrix, it)
    }.let {

        AzimuthHelper.getAzimuthFromOrientation(it)
    }

    return azimuthDegree
}
