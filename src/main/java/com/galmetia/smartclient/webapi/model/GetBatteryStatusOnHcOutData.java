/*
 * Response holding a BatteryData array and a CachedTime. Both are public fields, filled by
 * fromJson and written back by toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetBatteryStatusOnHcOutData {

    @Expose public BatteryData[] BatteryList;
    @Expose public DateTime CachedTime;

    public static GetBatteryStatusOnHcOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetBatteryStatusOnHcOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
