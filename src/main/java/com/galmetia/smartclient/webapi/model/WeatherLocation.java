/*
 * A latitude and longitude pair, held as doubles, that converts to and from JSON with the fromJson
 * and toJson methods of JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class WeatherLocation {

    @Expose
    public double Latitude;

    @Expose
    public double Longitude;

    public static WeatherLocation fromJson(String json) {
        return JsonUtils.fromJson(json, WeatherLocation.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
