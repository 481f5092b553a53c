/*
 * Request body that adds a private ScooterId, behind a getter and setter, to the AuthBase fields.
 * JsonUtils converts it to JSON and can rebuild it from JSON.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetScooterSettingsInData extends AuthBase {
    @Expose
    private UUID ScooterId;

    public GetScooterSettingsInData() {
    }

    public static GetScooterSettingsInData fromJson(String json) {
        return JsonUtils.fromJson(json, GetScooterSettingsInData.class);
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
