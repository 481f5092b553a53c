/*
 * Describes one weather provider by an integer id, a name and an integer state code, and converts
 * to and from JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class WeatherProvider {

    @Expose
    public int Id;

    @Expose
    public String Name;

    @Expose
    public int State;

    public static WeatherProvider fromJson(String json) {
        return JsonUtils.fromJson(json, WeatherProvider.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
