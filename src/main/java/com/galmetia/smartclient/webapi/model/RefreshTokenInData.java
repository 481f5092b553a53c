/*
 * Gson request body with a user id, the raw refresh token bytes and a version string. It is filled
 * through setters and converted to and from JSON by JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class RefreshTokenInData {
    @SuppressWarnings("unused")
    private static final String TAG = "RefreshTokenInData";

    @Expose
    private UUID UserId;

    @Expose
    private byte[] RefreshToken;

    @Expose
    private String Version;

    public byte[] getRefreshToken() {
        // Returns the stored array itself, so later edits by the caller show up when the object is
        // serialized.
        return RefreshToken;
    }

    public UUID getUserId() {
        return UserId;
    }

    public String getVersion() {
        return Version;
    }

    public void setRefreshToken(byte[] refreshToken) {
        // Keeps the caller's array without copying it.
        RefreshToken = refreshToken;
    }

    public void setUserId(UUID userId) {
        UserId = userId;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public static RefreshTokenInData fromJson(String jsonString) {
        return JsonUtils.fromJson(jsonString, RefreshTokenInData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
