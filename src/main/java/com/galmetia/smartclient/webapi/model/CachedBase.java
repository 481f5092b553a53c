/*
 * Parses just a CachedTime timestamp from a JSON payload; it has no expiry logic of its own.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class CachedBase {
    @Expose
    public DateTime CachedTime;

    public static CachedBase fromJson(String json){
        return JsonUtils.fromJson(json,CachedBase.class);
    }
}
