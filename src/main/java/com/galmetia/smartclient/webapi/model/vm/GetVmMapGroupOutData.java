/*
 * Map group response: the Level it answers, a SignedDownloadInfo for fetching its data and the
 * time it was cached. It uses public fields and keeps CachedTime itself instead of extending
 * CachedResult.
 */
package com.galmetia.smartclient.webapi.model.vm;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.SignedDownloadInfo;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetVmMapGroupOutData {


    @Expose
    public DateTime CachedTime;
    @Expose
    public int Level;
    @Expose
    public SignedDownloadInfo SignedDownloadInfo;

    public static GetVmMapGroupOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetVmMapGroupOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
