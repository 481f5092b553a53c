/*
 * Describes where an EULA document can be fetched: a URL, a hash string and an Expiry time. It is
 * parsed from and written to JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class AppEulaUrl {
    @Expose
    public String Url;

    @Expose
    public String Hash;

    @Expose
    public DateTime Expiry;

    public static AppEulaUrl fromJson(String json) {
        return JsonUtils.fromJson(json, AppEulaUrl.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
