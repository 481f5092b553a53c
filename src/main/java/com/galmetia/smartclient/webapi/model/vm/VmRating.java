/*
 * Rating of one VM with a buyback rating and an update time, held in public fields and converted
 * to and from JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model.vm;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class VmRating {

    @Expose
    public float BuybackRating;
    @Expose
    public long UpdateTime;
    @Expose
    public float Rating;
    @Expose
    public UUID VmId;

    public static VmRating fromJson(String json) {
        return JsonUtils.fromJson(json, VmRating.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
