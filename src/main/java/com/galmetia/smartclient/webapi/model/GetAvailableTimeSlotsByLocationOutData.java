/*
 * Response holding a ServiceCenterAvailableSlot array named Result together with StartDateTime,
 * EndDateTime and NextStartDateTime values. All four are public fields, parsed by fromJson and
 * written back by toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetAvailableTimeSlotsByLocationOutData {

    @Expose public DateTime EndDateTime;
    @Expose public DateTime StartDateTime;
    @Expose public DateTime NextStartDateTime;
    @Expose public ServiceCenterAvailableSlot[] Result;

    public static GetAvailableTimeSlotsByLocationOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetAvailableTimeSlotsByLocationOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
