/*
 * Response for a booking record: the service center as ScData, a booking number and a booking
 * time. All three fields are private and are reached only through getters after fromJson fills
 * them.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GetBookingRecordOutData {

    @Expose private ScData ServiceCenter;
    @Expose private String BookingNo;
    @Expose private DateTime BookingTime;

    public static GetBookingRecordOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetBookingRecordOutData.class);
    }

    public String getBookingNo() {
        return BookingNo;
    }

    public DateTime getBookingTime() {
        return BookingTime;
    }

    /**
     * Despite the getScData name, this returns the ServiceCenter field.
     */
    public ScData getScData() {
        return ServiceCenter;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
