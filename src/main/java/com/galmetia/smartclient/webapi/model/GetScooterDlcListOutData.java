/*
 * Response with an array of ScooterDlcFile entries, an array of ScooterFeatureItem entries and a
 * CachedTime, read from and written to JSON through JsonUtils using the static fromJson and the
 * instance toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetScooterDlcListOutData {
    @Expose
    public ScooterDlcFile[] Files;
    @Expose
    public ScooterFeatureItem[] Features;
    @Expose
    public DateTime CachedTime;

    public GetScooterDlcListOutData() {
    }

    public static GetScooterDlcListOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetScooterDlcListOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
