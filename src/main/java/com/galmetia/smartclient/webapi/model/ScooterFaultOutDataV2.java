/*
 * Has the same shape as ScooterFaultData, a time plus a fault data string, but it can both parse
 * itself from JSON and write itself back.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class ScooterFaultOutDataV2 {

  @Expose public DateTime Time;
  @Expose public String Data;

  public static ScooterFaultOutDataV2 fromJson(String json) {
    return JsonUtils.fromJson(json, ScooterFaultOutDataV2.class);
  }

  public String toJson() {
    return JsonUtils.toJson(this);
  }
}
