/*
 * Response wrapping one public array of ScooterTireData, parsed from and written to JSON by
 * JsonUtils. The array is null until it is set or filled.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GetScooterTireListOutData {

    @Expose
    public ScooterTireData[] ScooterTireList;

    public GetScooterTireListOutData() {
    }

    public static GetScooterTireListOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetScooterTireListOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
