/*
 * Read-only result parsed from JSON, giving a download URL, its expected hash and an expiry time.
 * The fields are private and only getters are offered, so values can only arrive through fromJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class SignedDownloadInfo {

    @Expose
    private DateTime Expiry;

    @Expose
    private String Hash;

    @Expose
    private String Url;

    public static SignedDownloadInfo fromJson(String json) {
        return JsonUtils.fromJson(json, SignedDownloadInfo.class);
    }


    public DateTime getExpiry() {
        return Expiry;
    }

    public String getHash() {
        return Hash;
    }

    public String getUrl() {
        return Url;
    }
}
