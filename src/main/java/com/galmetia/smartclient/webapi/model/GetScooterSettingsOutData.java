/*
 * Response carrying a single Settings string, kept private behind a getter and setter, that
 * JsonUtils reads from and writes to JSON. getSettings returns null until the field is set or
 * filled.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GetScooterSettingsOutData {
    @Expose
    private String Settings;

    public GetScooterSettingsOutData() {
    }

    public static GetScooterSettingsOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetScooterSettingsOutData.class);
    }

    public String getSettings() {
        return Settings;
    }

    public void setSettings(String settings) {
        this.Settings = settings;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
