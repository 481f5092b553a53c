/*
 * Wraps an array of PricingCacheData so that a whole set of pricing periods is read from and
 * written to JSON as one object through JsonUtils.
 */
package com.galmetia.smartclient.battexp;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class PricingCacheDataList {

    private final static String TAG = "PricingCacheDataList";

    @Expose
    public PricingCacheData[] DataList;

    public PricingCacheDataList() {

    }

    public static PricingCacheDataList fromJson(String json) {
        PricingCacheDataList t = JsonUtils.fromJson(json, PricingCacheDataList.class);
        return t;
    }

    public String toJson() {
        String json = JsonUtils.toJson(this);
        return json;
    }
}
