/*
 * Response carrying an IQVersion string and a CachedTime, parsed from and written back to JSON by
 * JsonUtils through the static fromJson and the instance toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetScooterFwInfoOutData {
    @Expose
    public String IQVersion;
    @Expose
    public DateTime CachedTime;

    public GetScooterFwInfoOutData() {
    }

    public static GetScooterFwInfoOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetScooterFwInfoOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
