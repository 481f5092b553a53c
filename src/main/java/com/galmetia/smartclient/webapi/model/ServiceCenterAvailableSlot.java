/*
 * Groups an id and a long type code with an array of AvailableSlot entries, and converts the group
 * to and from JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class ServiceCenterAvailableSlot {

    @Expose
    public UUID ScId;

    @Expose
    public long Type;

    @Expose
    public AvailableSlot[] AvailableSlots;

    public static ServiceCenterAvailableSlot fromJson(String json) {
        return JsonUtils.fromJson(json, ServiceCenterAvailableSlot.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
