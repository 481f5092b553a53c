/*
 * Lifecycle runs init, then startMonitor with a speed source, then stopMonitor and finally deInit;
 * init must come first because monitoring uses the sensor service it fetches. Rotation events
 * update lean and pitch in a shared current sample. Speed samples from the dashboard provider turn
 * speed changes into G-force, track peaks and feed a ten-entry history. Both paths hand each
 * registered listener its own copy of the current sample. Peaks and history are written to
 * preferences only while monitoring, and a change of trip resets them.
 */
package com.galmetia.smartclient.vehicle.sensor;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.btservice.MountDataStatistics;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.DashboardDataProvider;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks lean angle from the rotation sensor and G-force from speed samples,
 * and keeps a short history of them in SharedPreferences.
 */

public class DeviceSensorManager implements SensorEventListener {
  /**
   * Limit in G for a single computed sample; larger magnitudes are clipped to ±0.5.
   */
  private static final float kMaxAcceleration = 0.5f;

  /**
   * Oldest first, at most ten entries; loadCache restores it sorted by updateTime.
   */
  private final ArrayList<DeviceSensorData> history = new ArrayList<>();
  private final float[] rotationMatrix = new float[16];
  private final float[] orientation = new float[3];

  private final Context context;
  private final SharedPreferences prefs;

  private SensorManager sensorManager;
  /**
   * -1 means nothing has been recorded since the last reset; the first speed sample after that is
   * a clean start, not added to history and not used to trigger the periodic save.
   */
  private long lastHistoryTimeMillis = -1L;
  /**
   * Holds the tripTime of the current trip and is persisted under the key LastTripTime.
   */
  private long lastTripId = -1L;

  /**
   * Keyed by the listener's hashCode, so adding the same listener twice keeps one entry.
   */
  private final SparseArray<DeviceSensorListener> listeners = new SparseArray<>();
  private final DeviceSensorData currentSample = new DeviceSensorData();

  /**
   * Integer.MIN_VALUE marks that no rotation reading has arrived yet; listeners get no speed
   * samples until both are set.
   */
  private int pitch = Integer.MIN_VALUE;
  private int roll = Integer.MIN_VALUE;
  /**
   * Raw pitch and roll captured by calibrate and subtracted from later readings.
   */
  private int pitchOffset;
  private int rollOffset;
  private int maxLeanAngle;
  private int minLeanAngle;

  private float maxAccelG;
  private float maxBrakeG;

  private boolean monitoring = false;
  private boolean initialized = false;

  private DashboardDataProvider speedSource;

  /**
   * -1 means no earlier speed, so the first sample gives 0 G.
   */
  private long lastSpeed = -1; // km/h
  private long lastSpeedTimeMillis; // msecs
  private long lastSaveTimeMillis; // msecs

  public DeviceSensorManager(Context context) {
    this.context = context;
    prefs = context.getSharedPreferences("DeviceSensor", Context.MODE_PRIVATE);
  }

  private void clearCache() {
    AppLog.debugTagged("DeviceSensorManager", "clearDataFromMemCache");

    maxLeanAngle = 0;
    minLeanAngle = 0;
    maxAccelG = 0;
    maxBrakeG = 0;

    history.clear();

    lastHistoryTimeMillis = -1L;
    lastTripId = -1L;
  }

  private void loadCache() {
    if (null == prefs)
      return;

    maxLeanAngle = prefs.getInt("MaxLeanAngle", 0);
    minLeanAngle = prefs.getInt("MinLeanAngle", 0);
    maxAccelG = prefs.getFloat("MaxAccelG", 0);
    maxBrakeG = prefs.getFloat("MaxBrakeG", 0);
    lastTripId = prefs.getLong("LastTripTime", -1);

    // history data
    final Set<String> historySet = new HashSet<>(prefs.getStringSet("GForceHistory", new HashSet<String>()));
    history.clear();
    for (final String json : historySet)
      history.add(DeviceSensorData.fromJson(json));

    // sort by update time
    Collections.sort(history, new Comparator<DeviceSensorData>() {
      @Override
      public int compare(DeviceSensorData lhs, DeviceSensorData rhs) {
        final long lvalue = lhs.updateTime;
        final long rvalue = rhs.updateTime;

        if (lvalue > rvalue) {
          return 1;
        } else if (lvalue < rvalue) {
          return -1;
        } else {
          return 0;
        }
      }
    });
  }

  private void onSpeedSample(DashboardTripData trip) {
    if (null == trip)
      return;

    // A stored id of -1 or a different trip id resets peaks and history; the save that follows
    // only writes while monitoring.
    if (-1L == lastTripId || lastTripId != trip.tripTime) {
      AppLog.debugTagged("DeviceSensorManager", "onSpeedChanged clear cache for new trip " + lastTripId + " " + trip.tripTime);
      clearCache();
      saveCache();
    }

    final boolean cleanData = (-1L == lastHistoryTimeMillis);

    lastTripId = trip.tripTime;

    // km/h
    final long currentSpeed = trip.dashboardSpeed;

    // calculate G-force from speed
    float accelerationG = 0;

    // msecs
    final long millisNow = System.currentTimeMillis();

    if (-1L != lastSpeed)
      accelerationG = (((currentSpeed - lastSpeed) * 1000.0f / 60.0f / 60.0f) / (millisNow - lastSpeedTimeMillis) * 1000.0f) / 9.80665f;

    // clip the Gs
    if (Math.abs(accelerationG) > kMaxAcceleration)
      accelerationG = (accelerationG > 0f) ? kMaxAcceleration : -kMaxAcceleration;

    lastSpeedTimeMillis = millisNow;
    lastSpeed = currentSpeed;

    // maxAccelG keeps the largest positive value and maxBrakeG the largest braking magnitude; a
    // zero sample changes neither.
    if (accelerationG > 0)
      maxAccelG = (accelerationG > maxAccelG) ? accelerationG : maxAccelG;
    else if (accelerationG < 0)
      maxBrakeG = (Math.abs(accelerationG) > maxBrakeG) ? Math.abs(accelerationG) : maxBrakeG;

    currentSample.numberOfG = accelerationG;
    currentSample.updateTime = System.currentTimeMillis();

    // record history every minute, save every 30 seconds
    long fixForInterval = 60000L;
    long fixForSave = 30L;

    // Mount mode data shortens both periods to 5 seconds; fixForSave is in seconds, so 5000 / 1000
    // = 5.
    if (AppConfig.getInstance().isShowMountModeData()) {
      fixForInterval = 1000 * 5;
      fixForSave = fixForInterval / 1000L;
    }

    final long nowMillis = System.currentTimeMillis();
    // With lastHistoryTimeMillis at -1 the difference is always large, so the first sample takes
    // this branch.
    final boolean needHistory = (nowMillis - lastHistoryTimeMillis > fixForInterval);

    // if the history is too long, remove the older one
    if (needHistory) {
      // Trimming before the add keeps the list at ten entries.
      if (history.size() >= 10)
        history.remove(0);

      // make a deep copy
      final DeviceSensorData news = new DeviceSensorData(currentSample);

      if (!cleanData)
        history.add(news);

      lastHistoryTimeMillis = nowMillis;
    }

    // History has already been updated here, but listeners wait for a rotation reading.
    if (roll == Integer.MIN_VALUE || pitch == Integer.MIN_VALUE)
      return;

    if (listeners != null) {
      for (int i = 0; i < listeners.size(); i++) {
        // A fresh copy per listener leaves currentSample and the other listeners unaffected if one
        // listener changes its sample.
        final DeviceSensorData news = new DeviceSensorData(currentSample);
        listeners.valueAt(i).onSpeedSample(news);
      }
    }

    // Saves at most once per period, and never on the clean first sample.
    if (!cleanData && System.currentTimeMillis() - lastSaveTimeMillis > (fixForSave * 1000L))
      saveCache();
  }

  /**
   * Writes nothing unless monitoring, which is why stopMonitor saves before clearing the flag.
   * History goes out as a set of JSON strings, so order is lost and identical samples collapse
   * into one; loadCache sorts by updateTime to restore order.
   */
  private void saveCache() {
    AppLog.debugTagged("DeviceSensorManager", "saveDataToFileCache " + monitoring);

    if (null == prefs)
      return;

    // storing data to SharedPreferences
    if (monitoring) {
      final SharedPreferences.Editor editor = prefs.edit();

      editor.putInt("MaxLeanAngle", maxLeanAngle);
      editor.putInt("MinLeanAngle", minLeanAngle);
      editor.putFloat("MaxAccelG", maxAccelG);
      editor.putFloat("MaxBrakeG", maxBrakeG);
      editor.putLong("LastTripTime", lastTripId);

      final Set<String> set = new HashSet<>();
      for (final DeviceSensorData data : history)
        set.add(data.toJson());

      editor.putStringSet("GForceHistory", set);
      editor.apply();

      lastSaveTimeMillis = System.currentTimeMillis();
    }
  }

  public void addListener(DeviceSensorListener listener) {
    if (null == listener)
      return;

    final int hashCode = listener.hashCode();
    listeners.put(hashCode, listener);
  }

  /**
   * Takes the current raw roll and pitch as zero, keeping the old offsets if no reading exists
   * yet, and resets the lean peaks while the G peaks are kept.
   */
  public void calibrate(boolean save) {
    AppLog.debugTagged("DeviceSensorManager", "calibrate " + save);

    if (roll != Integer.MIN_VALUE && pitch != Integer.MIN_VALUE) {
      rollOffset = roll;
      pitchOffset = pitch;
    }

    maxLeanAngle = 0;
    minLeanAngle = 0;

    saveCache();
  }

  /**
   * Does nothing unless init ran; stopMonitor saves before the sensor service and listeners are
   * dropped, and a later init reloads from preferences.
   */
  public void deInit() {
    if (!initialized)
      return;

    AppLog.debugTagged("DeviceSensorManager", "deInit");
    stopMonitor();

    sensorManager = null;
    listeners.clear();

    initialized = false;
  }

  /**
   * Returns the live list, not a copy, unless the fake statistics graph flag swaps in sample data.
   */
  @NonNull
  public ArrayList<DeviceSensorData> getHistory() {
    if (AppConfig.getInstance().isDashboardFakeStatisticsGraph())
      return DeviceSensorData.createSampleHistory();

    return history;
  }

  public double getMaxAccelG() {
    return maxAccelG;
  }

  public double getMaxBrakeG() {
    return maxBrakeG;
  }

  public int getMaxLeanAngle() {
    return maxLeanAngle;
  }

  public int getMinLeanAngle() {
    return minLeanAngle;
  }

  /**
   * Tries the rotation vector, then the geomagnetic, then the game rotation vector, taking the
   * first with a version above zero; needs init to have set sensorManager.
   */
  public Sensor findRotationSensor() {
    Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    if (sensor != null && sensor.getVersion() > 0)
      return sensor;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
      sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
    if (sensor != null && sensor.getVersion() > 0)
      return sensor;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
      sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
    if (sensor != null && sensor.getVersion() > 0)
      return sensor;

    return null;
  }

  /**
   * The flag is written true by startMonitor, and nothing here sets it back.
   */
  public boolean hasHistory() {
    if (AppConfig.getInstance().isDashboardFakeStatisticsGraph())
      return true;

    return prefs.getBoolean("HasHistory", false);
  }

  public void init() {
    if (initialized)
      return;

    AppLog.debugTagged("DeviceSensorManager", "init");

    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    loadCache();
    initialized = true;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    if (!monitoring)
      return;

    switch (event.sensor.getType()) {
    case Sensor.TYPE_ROTATION_VECTOR:
    case Sensor.TYPE_GAME_ROTATION_VECTOR:
    case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
      break;

    default:
      return;
    }

    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
    // Maps the device Y axis onto Z, the usual remap for a device standing upright, so pitch and
    // roll are read in that frame.
    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, rotationMatrix);
    SensorManager.getOrientation(rotationMatrix, orientation);

    // Radians to degrees, truncated toward zero. Example: raw roll 30 with rollOffset 5 gives 25,
    // and clampAngle turns it into a lean of -25.
    pitch = (int) Math.toDegrees(orientation[1]); // To degree
    roll = (int) Math.toDegrees(orientation[2]); // Convert to degrees

    currentSample.pitch = pitch - pitchOffset;
    currentSample.lean = roll - rollOffset;
    currentSample.lean = clampAngle(currentSample.lean);

    maxLeanAngle = (currentSample.lean > maxLeanAngle) ? currentSample.lean : maxLeanAngle;
    minLeanAngle = (currentSample.lean < minLeanAngle) ? currentSample.lean : minLeanAngle;

    if (roll == Integer.MIN_VALUE || pitch == Integer.MIN_VALUE)
      return;

    currentSample.updateTime = System.currentTimeMillis();

    if (listeners != null) {
      for (int i = 0; i < listeners.size(); i++) {
        final DeviceSensorData news = new DeviceSensorData(currentSample);
        listeners.valueAt(i).onSensorSample(news);
      }
    }
  }

  public void removeListener(DeviceSensorListener listener) {
    if (null == listener)
      return;

    final int hashCode = listener.hashCode();
    listeners.remove(hashCode);
  }

  /**
   * Repeated calls and a null source are ignored. A device without a rotation sensor still
   * monitors speed. Listener id 7 is the same one stopMonitor removes.
   */
  public void startMonitor(DashboardDataProvider speedSource) {
    AppLog.debugTagged("DeviceSensorManager", "startMonitor " + monitoring + " " + speedSource);

    if (monitoring || null == speedSource)
      return;

    monitoring = true;

    final Sensor rotationSensor = findRotationSensor();
    if (rotationSensor != null)
      sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);

    final SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("HasHistory", true);
    editor.apply();

    this.speedSource = speedSource;
    this.speedSource.addListener(7, speedListener);
  }

  public void stopMonitor() {
    AppLog.debugTagged("DeviceSensorManager", "stopMonitor " + monitoring);

    if (!monitoring)
      return;

    sensorManager.unregisterListener(this);
    saveCache();

    monitoring = false;

    if (null != speedSource)
      speedSource.removeListener(7);
  }

  /**
   * Only onEnergyUpdate and onMountUpdated feed onSpeedSample; onEnergyUpdate truncates its first
   * value, so 12.9 becomes a speed of 12.
   */
  private final DashboardDataProvider.DashboardListener speedListener = new DashboardDataProvider.DashboardListener() {
    @Override
    public void onStatistics(MountDataStatistics statistics) {
      // do nothing
    }

    @Override
    public void onEnergyUpdate(float soc, float rsoc, float soh) {
      // the first value is taken as the speed
      final DashboardTripData trip = new DashboardTripData();
      trip.dashboardSpeed = (long) soc;
      onSpeedSample(trip);
    }

    @Override
    public void onCleared() {
      // do nothing
    }

    @Override
    public void onStatusChanged(int preStatus, int newStatus) {
      // do nothing
    }

    @Override
    public void onMountChanged(DashboardTripData trip) {
      // do nothing
    }

    @Override
    public void onMountUpdated(DashboardTripData trip) {
      // used for speed and Gs
      onSpeedSample(trip);
    }
  };

  // negates the angle and clamps it to [-90, 90]
  private static int clampAngle(int value) {
    // Example: 120 becomes -90, -30 becomes 30, and 45 becomes -45.
    if (-value > 90)
      value = 90;
    else if (-value < -90)
      value = -90;
    else
      value = -value;

    return value;
  }

  public interface DeviceSensorManagerProvider {
    DeviceSensorManager getSensorManager();
  }

  /**
   * onSpeedSample fires on each speed sample once a rotation reading exists, and onSensorSample on
   * each rotation event; both receive a copy.
   */
  public interface DeviceSensorListener {
    void onSpeedSample(@NonNull DeviceSensorData sample);

    void onSensorSample(@NonNull DeviceSensorData sample);
  }
}
