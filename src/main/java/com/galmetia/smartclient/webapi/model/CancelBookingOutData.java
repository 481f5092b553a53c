/*
 * Response to a booking cancellation, holding one numeric code plus a lookup for readable text.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class CancelBookingOutData {
    public static final int CODE_BOOKING_RECORD_NOT_EXISTS = 4;
    public static final int CODE_OKAY = 0;
    public static final int CODE_UNKNOWN = 99;

    @Expose private int Code;

    public static CancelBookingOutData fromJson(String json) {
        return JsonUtils.fromJson(json,CancelBookingOutData.class);
    }

    public int getCode() {
        return Code;
    }

    /**
     * Only code 4 has specific text. Every other value, including 0 and 99, returns "Unknown".
     */
    public String getCodeMessage(){
        switch (Code){
            case CODE_BOOKING_RECORD_NOT_EXISTS: return "Booking record not exists";
            default: return "Unknown";
        }
    }

    public String toJson(){
        return JsonUtils.toJson(this);
    }
}
