/*
 * Home charger list reply holding an array of HcData plus the cache time, read by fromJson and
 * written back by toJson through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetHomeChargerListOutData {
    @Expose
    public HcData[] HcDataList;
    @Expose
    public DateTime CachedTime;

    public static GetHomeChargerListOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetHomeChargerListOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
