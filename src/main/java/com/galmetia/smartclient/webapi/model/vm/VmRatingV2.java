/*
 * Second rating form for a VM: an integer Rating level, a battery count and an update time, read
 * and written as JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model.vm;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class VmRatingV2 {


    /**
     * Integer.MAX_VALUE marks an unknown level beside the -1, 0 and 1 levels below; Rating is a
     * plain int, so nothing limits it to these.
     */
    public static final int RATINGLEVLE_UNKNOWN = Integer.MAX_VALUE;
    public static final int RATING_LEVLE_DISCOUNT_RATE = -1;

    public static final int RATING_LEVLE_STANDARD_RATE = 0;
    public static final int RATINGLEVLE_SURGENT_RATE = 1;

    @Expose
    public int BatteryCount;
    @Expose
    public long UpdateTime;
    @Expose
    public int Rating;
    @Expose
    public UUID VmId;

    public static VmRatingV2 fromJson(String json) {
        return JsonUtils.fromJson(json, VmRatingV2.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
