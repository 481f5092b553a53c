/*
 * Request body for booking a service at a given time for a scooter, with a free-text memo and the
 * inherited tokens.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

public class BookServiceInData extends AuthBase {
    @Expose public DateTime BookingTime;
    /**
     * ScId is marked deprecated but is still exposed, so it is serialized whenever it is set.
     */
    @Expose @Deprecated public UUID ScId;
    @Expose public UUID ScooterId;
    @Expose public String Memo;

    public String toJson(){
        return JsonUtils.toJson(this);
    }
}
