/*
 * Recommend-time reply whose Result array holds ServiceCenterAvailableSlot entries, moved to and
 * from JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GetRecommendTimeOutData {

    @Expose
    public ServiceCenterAvailableSlot[] Result;


    public static GetRecommendTimeOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetRecommendTimeOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
