/*
 * Request body that adds a public ScooterId to the AuthBase fields. JsonUtils converts it to JSON
 * and can also rebuild it from JSON.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetScooterTireListInData extends AuthBase {

    @Expose
    public UUID ScooterId;

    public GetScooterTireListInData() {
    }

    public static GetScooterTireListInData fromJson(String json) {
        return JsonUtils.fromJson(json, GetScooterTireListInData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
