/*
 * Response holding a BatteryCountData array and its CachedTime, parsed with fromJson and written
 * with toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetBatteryCountListOutData {

    @Expose public BatteryCountData[] BatteryCountList;

    @Expose public DateTime CachedTime;

    public static GetBatteryCountListOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetBatteryCountListOutData.class);
    }

    /**
     * Returns the BatteryCountList array itself rather than a copy, and null when the JSON had
     * none.
     */
    public BatteryCountData[] getBcList() {
        return BatteryCountList;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
