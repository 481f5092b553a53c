/*
 * Response pairing a ScooterData with a SnapTime timestamp, parsed from and written to JSON by
 * JsonUtils through the static fromJson and the instance toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetScooterDetailOutData {
    @Expose
    public DateTime SnapTime;
    @Expose
    public ScooterData ScooterData;

    public GetScooterDetailOutData() {
    }

    public static GetScooterDetailOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetScooterDetailOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
