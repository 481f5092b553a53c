/*
 * Pairs a timestamp with a fault payload string, and writes itself to JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class ScooterFaultData {

  @Expose public DateTime Time;
  @Expose public String Data;

  public String getJson() {
    return JsonUtils.toJson(this);
  }
}
