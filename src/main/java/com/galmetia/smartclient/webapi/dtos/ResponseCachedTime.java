/*
 * Parses a response that carries a CachedTime timestamp and reports whether that time has already
 * passed.
 */
package com.galmetia.smartclient.webapi.dtos;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class ResponseCachedTime {
    @Expose
    @SerializedName("CachedTime")
    private DateTime cachedTime;

    public static ResponseCachedTime fromJson(String json){
        return JsonUtils.fromJson(json, ResponseCachedTime.class);
    }

    /**
     * A missing CachedTime counts as expired. Otherwise the response expires once the current time
     * is strictly after it, so an exactly equal instant still counts as fresh.
     */
    public boolean expired(){
        return null == cachedTime||DateTime.now().isAfter(cachedTime);
    }
}
