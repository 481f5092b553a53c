/*
 * Response describing the current EULA: its id, its version, whether this user accepted it, when
 * it became active, a CachedTime, and a nested AppEulaUrl for fetching the document.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class AppEulaVerifyOutData {
    @Expose
    public String AppEulaId;

    @Expose
    public String Version;

    @Expose
    public boolean UserAccepted = false;

    @Expose
    public DateTime ActiveDate;

    /**
     * Parsed as a plain timestamp here; this class itself does no expiry check on it.
     */
    @Expose
    public DateTime CachedTime;

    @Expose
    public AppEulaUrl Url;

    public static AppEulaVerifyOutData fromJson(String json) {
        return JsonUtils.fromJson(json, AppEulaVerifyOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
