/*
 * Error code behavior mapping request carrying a scooter id and an update time; besides toJson it
 * has fromJson, so a stored request can be rebuilt from its JSON form.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

public class GetErrorCodeBehaviorMappingInData extends AuthBase{

    @Expose
    public UUID ScooterId;
    @Expose
    public DateTime UpdateTime;

    public static GetErrorCodeBehaviorMappingInData fromJson(String json) {
        return JsonUtils.fromJson(json, GetErrorCodeBehaviorMappingInData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
