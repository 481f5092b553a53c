/*
 * Parsed battery status with an Eta, a Capacity, an HcId and the time it was updated.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class BatteryData {
    @Expose public int Eta;
    @Expose public double Capacity;
    @Expose public String HcId;
    @Expose public DateTime UpdateTime;

    public static BatteryData fromJson(String json) {
        return JsonUtils.fromJson(json,BatteryData.class);
    }
}
