/*
 * Request that carries a scooter id and that scooter's settings as one string, on top of the
 * AuthBase fields.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class SetScooterSettingsInData extends AuthBase {

    @Expose
    private UUID ScooterId;
    /**
     * Settings travels as a single opaque string. This class neither parses nor checks its
     * content, so callers must supply it already encoded.
     */
    @Expose
    private String Settings;

    public static SetScooterSettingsInData fromJson(String json) {
        return JsonUtils.fromJson(json, SetScooterSettingsInData.class);
    }

    public UUID getScooterId() {
        return ScooterId;
    }

    public String getSettings() {
        return Settings;
    }

    public void setScooterId(UUID scooterId) {
        ScooterId = scooterId;
    }

    public void setSettings(String settings) {
        Settings = settings;
    }

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
