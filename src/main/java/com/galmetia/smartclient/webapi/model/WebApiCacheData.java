/*
 * Holds only the time a web API result was cached, parsed from JSON. The field is protected, so
 * only subclasses and classes in this package can read it.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class WebApiCacheData {

    @Expose
    protected DateTime CachedTime;

    public static WebApiCacheData fromJson(String json) {
        return JsonUtils.fromJson(json, WebApiCacheData.class);
    }
}
