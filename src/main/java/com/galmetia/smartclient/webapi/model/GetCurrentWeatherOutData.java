/*
 * Current-weather reply carrying a weather code, a rain flag, the humidity and the cache time;
 * fromJson builds it from a JSON string and toJson writes it back, both through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetCurrentWeatherOutData {

    @Expose
    public String WeatherCode;

    @Expose
    public boolean IsRaining;

    @Expose
    public double Humidity;

    @Expose
    public DateTime CachedTime;



    public static GetCurrentWeatherOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetCurrentWeatherOutData.class);
    }


    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
