/*
 * Response carrying booking settings: a CachedTime, start and end date offsets, and the paging
 * size for time-based booking. It is parsed with fromJson and written back with toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetBookingSettingOutData {

    @Expose public DateTime CachedTime; // server date.時間
    @Expose public int EndDateOffset;
    @Expose public int StartDateOffset;
    @Expose public int TimeBasePagingSize;  // 按時間預約的分頁長度

    public static GetBookingSettingOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetBookingSettingOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
