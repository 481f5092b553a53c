/*
 * Carries an id, an update time and an integer EULA state code, and builds itself from a JSON
 * string through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

public class ScooterEulaStateData {

    @Expose
    public UUID Id;

    @Expose
    public DateTime UpdateTime;

    @Expose
    public int EulaState;

    public static ScooterEulaStateData fromJson(String json) {
        return JsonUtils.fromJson(json, ScooterEulaStateData.class);
    }
}
