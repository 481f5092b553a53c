/*
 * Response with a BadgeData array and the CachedTime of that data, read through fromJson and
 * written back through toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetBadgeListOutData {

    @Expose
    public BadgeData[] Badges;
    @Expose
    public DateTime CachedTime;

    public static GetBadgeListOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetBadgeListOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
