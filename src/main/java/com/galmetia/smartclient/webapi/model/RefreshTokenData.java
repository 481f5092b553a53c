/*
 * Gson model that reads a refresh token's expiry, stored as whole seconds in exp, and exposes it
 * as a UTC Joda DateTime.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class RefreshTokenData {
    @SuppressWarnings("unused")
    private static final String TAG = "RefreshTokenData";

    @Expose
    private long exp;


    public DateTime getExpiredTime() {
        // Multiplies by 1000 because Joda takes epoch milliseconds, so exp 60 becomes one minute
        // past the epoch.
        return new DateTime(exp * 1000, DateTimeZone.UTC);
    }


    public static RefreshTokenData fromJson(String jsonString) {
        return JsonUtils.fromJson(jsonString, RefreshTokenData.class);
    }


    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
