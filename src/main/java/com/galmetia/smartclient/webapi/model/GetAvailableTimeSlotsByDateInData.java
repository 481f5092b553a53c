/*
 * Request body that asks about one SpecificTime across several ScIds at once. It is layered on
 * AuthBase and written with toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

public class GetAvailableTimeSlotsByDateInData extends AuthBase {

    @Expose public DateTime SpecificTime;

    @Expose public UUID[] ScIds;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
