/*
 * Turns accelerometer readings into shake callbacks. register attaches this listener to a
 * manager's default accelerometer, and onSensorChanged converts each reading to g and fires
 * onShake when the magnitude reaches the threshold, throttled through lastShakeTime.
 */
package app.sensor.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Accelerometer shake detector: reports a shake when the total acceleration exceeds about 2.5 g,
 * at most once a second.
 */
public class ShakeSensor implements SensorEventListener {
    public interface OnShakeListener {
        void onShake();
    }

    private static final float SHAKE_THRESHOLD_G = 2.5f;
    private static final long MIN_INTERVAL_MS = 1000;

    private final OnShakeListener listener;
    private SensorManager sensorManager;
    private long lastShakeTime;

    public ShakeSensor(OnShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when the phone has no accelerometer.
     */
    public void register(SensorManager manager) {
        // Unregistering first means a second register call does not leave the listener attached to
        // an earlier manager.
        unregister();
        if (manager == null) {
            return;
        }
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return;
        }
        // Set only once registration succeeds, so unregister has work to do only in that case.
        sensorManager = manager;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Example: values (20, 15, 9.81) give about 2.04, 1.53 and 1.0 g, so a magnitude near
        // 2.74, which counts as a shake. A phone at rest gives about 1.0.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce < SHAKE_THRESHOLD_G) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // A shake within a second of the last reported one is dropped and does not restart the
        // window, because lastShakeTime changes only when a shake is reported.
        if (now - lastShakeTime < MIN_INTERVAL_MS) {
            return;
        }
        lastShakeTime = now;
        if (listener != null) {
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
