/*
 * Response to a service booking, holding a numeric result code and the booking number. It maps the
 * known error codes to English text for display or logging.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class BookServiceOutData {
    public static final int CODE_ERROR_C001 = 1;
    public static final int CODE_ERROR_C002 = 2;
    public static final int CODE_ERROR_C003 = 3;
    public static final int CODE_ERROR_C004 = 4;
    public static final int CODE_ERROR_C005 = 5;
    public static final int CODE_ERROR_C006 = 6;
    public static final int CODE_ERROR_C007 = 7;
    public static final int CODE_OKAY = 0;
    public static final int CODE_UNKNOWN = 99;
    /**
     * A primitive int, so a missing Code key leaves 0, the same as CODE_OKAY.
     */
    @Expose private int Code;
    @Expose private String BookingNo;
    public static BookServiceOutData fromJson(String json){
        return JsonUtils.fromJson(json,BookServiceOutData.class);
    }

    public String getBookingNo() {
        return BookingNo;
    }

    public int getCode() {
        return Code;
    }

    /**
     * Codes 1 to 7 map to fixed English text. Every other value, including CODE_OKAY (0) and
     * CODE_UNKNOWN (99), returns "Unknown".
     */
    public String getCodeMessage(){
        switch(Code){
            case CODE_ERROR_C001: return "Incorrect datetime";
            case CODE_ERROR_C002: return "Booking record exists";
            case CODE_ERROR_C003: return "Booking slots are full";
            case CODE_ERROR_C004: return "unable to cancel booking";
            case CODE_ERROR_C005: return "exceeds max bookable date";
            case CODE_ERROR_C006: return "unable to book on public holiday";
            case CODE_ERROR_C007: return "unable to book after after business hours(4pm)";
            default: return "Unknown";
        }
    }

    public String toJson(){
        return JsonUtils.toJson(this);
    }
}
