/*
 * Holds a pricing payload made of a long Date value and an array of PricingRuleData rules,
 * converted to and from JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class DynamicPricingData {

    @Expose
    public long Date;

    // 規則列表
    @Expose
    public PricingRuleData[] Rule;

    public static DynamicPricingData fromJson(String json) {
        return JsonUtils.fromJson(json, DynamicPricingData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
