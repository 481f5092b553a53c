/*
 * Maintenance settings reply for a model, holding mileage and day intervals, first intervals and
 * condition thresholds plus an update time, moved to and from JSON.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetMaintenanceSettingOutData {

    @Expose
    public String ModelName;

    /**
     * These counts are primitive ints, so a value missing from the JSON leaves 0 rather than null.
     */
    @Expose
    public int MileageInterval;

    @Expose
    public int MileageFirstInterval;

    @Expose
    public int ConditionDays;

    @Expose
    public int ConditionMileage;

    @Expose
    public int DaysFirstInterval;

    @Expose
    public int DaysInterval;

    @Expose
    public DateTime UpdateTime;

    public static GetMaintenanceSettingOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetMaintenanceSettingOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
