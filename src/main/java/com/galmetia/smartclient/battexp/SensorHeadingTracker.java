/*
 * Keeps one shared heading tracker that turns compass sensor readings into an azimuth in degrees
 * from 0 up to 360 and passes each changed value to a single listener. The constructor, run once
 * by getInstance, prefers the geomagnetic rotation vector sensor and looks up the accelerometer
 * and magnetometer only when that sensor is absent. register stores the listener and subscribes to
 * whichever sensor set was found; unregister drops the listener and unsubscribes. In the fallback
 * path, each accelerometer event is cached and combined with the next magnetometer event.
 * notifyAzimuth skips values equal to the last one.
 */
package com.galmetia.smartclient.battexp;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

public class SensorHeadingTracker {
    public interface AzimuthListener {
        public void onAzimuthChanged(double azimuth);
    }

    private SensorManager sensorManager = null;
    private Sensor rotationSensor = null;
    private Sensor magnetometer = null;
    private Sensor accelerometer = null;
    private AzimuthListener listener = null;

    private static SensorHeadingTracker instance = null;
    /**
     * Starts at 0.0, so a first reading of exactly 0.0 is treated as unchanged and is not passed
     * on.
     */
    private Double lastAzimuth = 0.0;

    private double azimuthFromRotationVector(float[] values) {
        float[] orientation = new float[3];
        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(rotationMatrix,
                values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        // orientation[0] is in radians from -π to π, so the degrees run from -180 to 180; adding
        // 360 and taking the remainder maps -90 to 270 and leaves 45 as 45.
        return (Math.toDegrees(orientation[0]) + 360) % 360;
    }

    private double azimuthFromAccelMag(float[] accelerometer2, float[] values) {
        float[] orientation = new float[3];
        float[] rotationMatrix = new float[9];
        // The rotation matrix is built from the latest accelerometer vector and the current
        // magnetic vector, with no inclination matrix requested.
        SensorManager.getRotationMatrix(rotationMatrix,
                null, accelerometer2, values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        return (Math.toDegrees(orientation[0]) + 360) % 360;
    }

    private final SensorEventListener sensorListener = new SensorEventListener() {
        // Shadows the outer Sensor field of the same name and holds the last accelerometer values;
        // it stays all zero until the first accelerometer event arrives.
        private float[] accelerometer = new float[]{0, 0, 0};

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                if (event == null || event.sensor == null || event.values == null) {
                    AppLog.debugTagged("SensorHandler", "onSensorChanged event is null.");
                    return;
                }
                switch (event.sensor.getType()) {
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        // Only magnetometer events produce a heading in the fallback path;
                        // accelerometer events just refresh the cached vector.
                        notifyAzimuth(azimuthFromAccelMag(accelerometer, event.values));
                        break;
                    case Sensor.TYPE_ACCELEROMETER:
                        // Cloned because the values array belongs to the event.
                        accelerometer = event.values.clone();
                        break;
                    case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                        notifyAzimuth(azimuthFromRotationVector(event.values));
                        break;
                    default:
                        return;
                }
            } catch (Exception e) {
                AppLog.errorTagged("SensorHandler", "onSensorChanged:" + e + "," + Utils.getStackTrace(e));
            }
        }
    };

    private void initSensors(FragmentActivity activity) {
        try {
            AppLog.debugTagged("SensorHandler", " initSensor:" + sensorManager + "," + rotationSensor);
            if (sensorManager == null) {
                sensorManager = (SensorManager) activity
                        .getSystemService(FragmentActivity.SENSOR_SERVICE);
            }
            // The rotation sensor is kept from an earlier call and is looked up only while it is
            // still missing.
            if (rotationSensor == null) {
                rotationSensor = sensorManager
                        .getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
            }
            // The accelerometer and magnetometer are fetched only as a fallback, so they stay null
            // whenever the rotation sensor exists.
            if (rotationSensor == null) {
                accelerometer = sensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                magnetometer = sensorManager
                        .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            }
        } catch (Exception e) {
            AppLog.errorTagged("SensorHandler", "initSensor:" + e + "," + Utils.getStackTrace(e));
        }
    }

    private SensorHeadingTracker(FragmentActivity activity) {
        initSensors(activity);
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the activity is used only
     * on that first call, and later arguments are ignored.
     */
    public static synchronized SensorHeadingTracker getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new SensorHeadingTracker(activity);
        }
        return instance;
    }

    private void notifyAzimuth(Double value) {
        // Double.equals compares the exact values, so any change at all, even a tiny one, is
        // reported.
        if (lastAzimuth.equals(value)) {
            AppLog.debugTagged("SensorHandler", "Azimuth is not change.");
            return;
        }
        lastAzimuth = value;
        if (listener != null) {
            listener.onAzimuthChanged(value);
        } else {
            AppLog.debugTagged("SensorHandler", "Azimuth changed listener is null.");
        }
    }

    public void unregister() {
        try {
            AppLog.debugTagged("SensorHandler", " unregister:" + sensorManager + "," + sensorListener);
            // The listener is cleared before unsubscribing, so an event that arrives in between is
            // logged and not delivered.
            listener = null;
            if (sensorManager != null && sensorListener != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
            AppLog.errorTagged("SensorHandler", "unregister:" + e + "," + Utils.getStackTrace(e));
        }
    }

    public void register(AzimuthListener listener) {
        try {
            AppLog.debugTagged("SensorHandler", " register:" + sensorManager + "," + rotationSensor);
            this.listener = listener;
            // Uses the rotation sensor when it exists; otherwise it registers both fallback
            // sensors, and registers nothing if either one is missing.
            if (sensorManager != null && rotationSensor != null) {
                sensorManager.registerListener(sensorListener, rotationSensor,
                        SensorManager.SENSOR_DELAY_UI);
            } else if (sensorManager != null && accelerometer != null && magnetometer != null) {
                sensorManager.registerListener(sensorListener, accelerometer,
                        SensorManager.SENSOR_DELAY_UI);
                sensorManager.registerListener(sensorListener, magnetometer,
                        SensorManager.SENSOR_DELAY_UI);
            }
        } catch (Exception e) {
            AppLog.errorTagged("SensorHandler", "register:" + e + "," + Utils.getStackTrace(e));
        }

    }
}
