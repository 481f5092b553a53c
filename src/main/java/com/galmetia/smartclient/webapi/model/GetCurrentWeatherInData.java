/*
 * Current-weather request holding a location and a numeric provider id, turned into JSON by toJson
 * through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GetCurrentWeatherInData extends AuthBase {

    @Expose
    public WeatherLocation Location;

    @Expose
    public int ProviderId;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
