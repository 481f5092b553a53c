/*
 * Response of the force-update check, read from JSON through fromJson. It carries a build number,
 * an update message, an int Rule and the CachedTime of the data.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetAppForceUpdateOutData {

    @Expose public int BuildNumber; // 版本號
    @Expose public String Message;  // 強制更新字串
    @Expose public int Rule;
    @Expose public DateTime CachedTime; // 資料上次更新時間


    public static GetAppForceUpdateOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetAppForceUpdateOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
