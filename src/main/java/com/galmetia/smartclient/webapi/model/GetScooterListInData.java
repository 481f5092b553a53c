/*
 * Request body that adds a private ScooterId, reached through a getter and setter, to the AuthBase
 * fields. JsonUtils turns it into JSON and can rebuild it from JSON.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetScooterListInData extends AuthBase {
    @Expose
    private UUID ScooterId;

    public GetScooterListInData() {
    }

    public static GetScooterListInData fromJson(String json) {
        return JsonUtils.fromJson(json, GetScooterListInData.class);
    }

    public UUID getScooterId() {
        return ScooterId;
    }

    public void setScooterId(UUID scooterId) {
        this.ScooterId = scooterId;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
