/*
 * Request body for slots at one ScId starting from StartDateTime. DisablePaging is a plain
 * boolean, so it is sent as false unless set.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

public class GetAvailableTimeSlotsByLocationInData extends AuthBase {

    @Expose public UUID ScId;
    @Expose public DateTime StartDateTime;
    @Expose public boolean DisablePaging;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
