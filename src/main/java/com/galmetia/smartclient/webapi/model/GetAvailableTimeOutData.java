/*
 * Response listing AvailableSlot entries, which are reachable only through getAvailableSlots. The
 * getter returns the stored array itself, so a caller's edits change this object, and it returns
 * null when the JSON had no AvailableSlots.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GetAvailableTimeOutData {

    @Expose private AvailableSlot[] AvailableSlots;

    public static GetAvailableTimeOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetAvailableTimeOutData.class);
    }

    public AvailableSlot[] getAvailableSlots() {
        return AvailableSlots;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
