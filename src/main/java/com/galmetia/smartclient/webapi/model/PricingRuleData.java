/*
 * Gson model holding a Start and End long and an integer Type, converted to and from JSON through
 * the shared JsonUtils helper.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class PricingRuleData {
    @Expose
    public long Start;

    @Expose
    public long End;

    @Expose
    public int Type;

    public static PricingRuleData fromJson(String jsonString) {
        return JsonUtils.fromJson(jsonString, PricingRuleData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
