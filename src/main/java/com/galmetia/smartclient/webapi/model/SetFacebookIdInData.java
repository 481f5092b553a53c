/*
 * Request that pairs a scooter id with a Facebook id, on top of the AuthBase fields. Both fields
 * are private, so outside code must use the getters and setters. Both still carry @Expose like the
 * other models, and toJson and fromJson map them through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class SetFacebookIdInData extends AuthBase {

    @Expose
    private UUID ScooterId;
    @Expose
    private String FacebookId;

    public static SetFacebookIdInData fromJson(String json) {
        return JsonUtils.fromJson(json, SetFacebookIdInData.class);
    }

    public String getFacebookId() {
        return FacebookId;
    }

    public UUID getScooterId() {
        return ScooterId;
    }

    public void setFacebookId(String facebookId) {
        FacebookId = facebookId;
    }

    public void setScooterId(UUID scooterId) {
        ScooterId = scooterId;
    }

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
