/*
 * Default service center reply holding one ScData entry and the time it was cached; fromJson reads
 * it from JSON through JsonUtils and toJson writes it back.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetDefaultServiceCenterOutData {
    @Expose
    public ScData ServiceCenter;
    @Expose
    public DateTime CachedTime;

    public static GetDefaultServiceCenterOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetDefaultServiceCenterOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
