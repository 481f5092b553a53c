package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Authenticated request body, extending AuthBase, holding ScId, ScooterId, a booking time and a
 * memo, converted to and from JSON by JsonUtils.
 */
public class ReviseBookingInData extends AuthBase {
    @Expose
    public UUID ScId;

    @Expose
    public UUID ScooterId;

    @Expose
    public DateTime BookingTime;

    @Expose
    public String Memo;


    public static ReviseBookingInData fromJson(String jsonString) {
        return JsonUtils.fromJson(jsonString, ReviseBookingInData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
