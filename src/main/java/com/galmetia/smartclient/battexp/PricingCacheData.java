/*
 * Holds one pricing period as start and end times plus a Type that takes TYPE_NORMAL or
 * TYPE_UNLIMITED_HOUR, and converts to and from JSON through JsonUtils.
 */
package com.galmetia.smartclient.battexp;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

/**
 * 幾類型的定價
 * - 一般定價
 * - 無限小時定價
 */
public class PricingCacheData {
    /**
     * 一般定價
     */
    public static final int TYPE_NORMAL = 0;

    /**
     * 無限小時
     */
    public static final int TYPE_UNLIMITED_HOUR = 1;

    private final static String TAG = "PricingCacheData";

    /*
     * 起始時間
     */
    @Expose
    public long StartTime;

    /*
     * 結束時間
     */
    @Expose
    public long EndTime;

    /*
     * 資料類型
     */
    @Expose
    public int Type;

    public PricingCacheData() {

    }

    /**
     * Returns whatever JsonUtils produces for the input; Type is not checked against the two
     * constants, so other ints pass through.
     */
    public static PricingCacheData fromJson(String json) {
        PricingCacheData t = JsonUtils.fromJson(json, PricingCacheData.class);
        return t;
    }

    public String toJson() {
        String json = JsonUtils.toJson(this);
        return json;
    }
}
