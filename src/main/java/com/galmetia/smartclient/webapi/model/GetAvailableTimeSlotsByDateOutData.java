/*
 * Response carrying a SpecificTime and a ServiceCenterAvailableSlot array named Result. Both are
 * read from JSON by fromJson and written back by toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetAvailableTimeSlotsByDateOutData {

    @Expose public DateTime SpecificTime;
    @Expose public ServiceCenterAvailableSlot[] Result;

    public static GetAvailableTimeSlotsByDateOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetAvailableTimeSlotsByDateOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
