/*
 * Plates reply holding an array of PlateData and the time it was cached, moved to and from JSON
 * through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetPlatesOutData {
    @Expose
    public PlateData[] Plates;
    @Expose
    public DateTime CachedTime;

    public static GetPlatesOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetPlatesOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
