/*
 * Value object for one lean, pitch and G-force sample, with a copy constructor and a flat JSON
 * form used to persist samples as strings.
 */
package com.galmetia.smartclient.vehicle.sensor;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppLog;

public class DeviceSensorData {

  public double gForceX;
  public double gForceY;
  public double gForceZ;

  /**
   * Degrees; the sensor manager sets lean already negated and clamped to -90..90, and pitch minus
   * its calibration offset.
   */
  public int lean;
  public int pitch;
  /**
   * G-force from the speed change, clipped by the sensor manager to -0.5..0.5; positive means
   * accelerating.
   */
  public double numberOfG;
  /**
   * Epoch milliseconds; the saved history is sorted on this when loaded.
   */
  public long updateTime;

  public DeviceSensorData() {
    // do nothing
  }

  /**
   * A null source leaves every field at zero.
   */
  public DeviceSensorData(DeviceSensorData orig) {
    if (null == orig)
      return;

    this.lean = orig.lean;
    this.pitch = orig.pitch;
    this.gForceX = orig.gForceX;
    this.gForceY = orig.gForceY;
    this.gForceZ = orig.gForceZ;
    this.numberOfG = orig.numberOfG;
    this.updateTime = orig.updateTime;
  }

  /**
   * Ten samples for the fake statistics graph: numberOfG steps down from 0.5 to about 0.1, then
   * from 0 to about -0.4, all with zero angles and zero time.
   */
  public static ArrayList<DeviceSensorData> createSampleHistory() {
    final ArrayList<DeviceSensorData> history = new ArrayList<>();

    for (int i = 0; i < 5; i++) {
      final DeviceSensorData data = new DeviceSensorData();
      data.numberOfG = 0.5 - (i * 0.1);
      history.add(data);
    }
    for (int i = 0; i < 5; i++) {
      final DeviceSensorData data = new DeviceSensorData();
      data.numberOfG = -(i * 0.1);
      history.add(data);
    }

    return history;
  }

  /**
   * Null or empty input, or text that is not a JSON object, yields an all-zero sample. Each key is
   * read on its own, so a missing or wrong-typed key logs an error and leaves only that field at
   * zero.
   */
  public static DeviceSensorData fromJson(String string) {
    final DeviceSensorData result = new DeviceSensorData();

    if (TextUtils.isEmpty(string))
      return result;

    try {
      final JSONObject json = new JSONObject(string);

      try {
        result.lean = json.getInt("lean");
      } catch (final JSONException e) {
        AppLog.errorTagged("DeviceSensorData", "wrong json format lean");
      }

      try {
        result.pitch = json.getInt("pitch");
      } catch (final JSONException e) {
        AppLog.errorTagged("DeviceSensorData", "wrong json format pitch");
      }

      try {
        result.gForceX = json.getDouble("gX");
      } catch (final JSONException e) {
        AppLog.errorTagged("DeviceSensorData", "wrong json format gX");
      }

      try {
        result.gForceY = json.getDouble("gY");
      } catch (final JSONException e) {
        AppLog.errorTagged("DeviceSensorData", "wrong json format gY");
      }

      try {
        result.gForceZ = json.getDouble("gZ");
      } catch (final JSONException e) {
        AppLog.errorTagged("DeviceSensorData", "wrong json format gZ");
      }

      try {
        result.numberOfG = json.getDouble("numberOfG");
      } catch (final JSONException e) {
        AppLog.errorTagged("DeviceSensorData", "wrong json format numberOfG");
      }

      try {
        result.updateTime = json.getLong("updateTime");
      } catch (final JSONException e) {
        AppLog.errorTagged("DeviceSensorData", "wrong json format updateTime");
      }
    } catch (final JSONException e) {
      AppLog.errorTagged("DeviceSensorData", "wrong format from json");
    }

    return result;
  }

  /**
   * Uses the same keys that fromJson reads, so a sample round-trips. A NaN or infinite double
   * makes JSONObject.put throw, and the keys after it are then left out.
   */
  public String toJson() {
    final JSONObject json = new JSONObject();

    try {
      json.put("lean", lean);
      json.put("pitch", pitch);
      json.put("gX", gForceX);
      json.put("gY", gForceY);
      json.put("gZ", gForceZ);
      json.put("numberOfG", numberOfG);
      json.put("updateTime", updateTime);
    } catch (final JSONException e) {
      AppLog.errorTagged("DeviceSensorData", "wrong format to json");
    }

    return json.toString();
  }
}
