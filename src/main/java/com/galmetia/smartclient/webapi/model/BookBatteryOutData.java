/*
 * Response to a battery booking, holding an expiry time and a numeric result code. The constants
 * list the known codes, and toString turns a code into a short label.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class BookBatteryOutData {
    /**
     * Exposed through getExpiry and setExpiry, while the JSON key stays ExpiredTime.
     */
    @Expose
    private DateTime ExpiredTime;

    /**
     * A primitive int, so a missing ResultType key leaves 0, which matches CODE_SUCCESS.
     */
    @Expose
    private int ResultType;

    public static final int CODE_UNKNOWN = -1;
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_QUOTA_EXCEED = 1;
    public static final int CODE_USER_BLOCKED = 2;
    public static final int CODE_NO_BATTERY = 3;
    public static final int CODE_KEY_AUTH_FAILED = 4;
    public static final int CODE_NO_SCOOTER_FOUND = 5;
    public static final int CODE_NO_TARGET_VM_FOUND = 6;
    public static final int CODE_BOOK_REPEATLY = 7;

    public static BookBatteryOutData fromJson(String json) {
        return JsonUtils.fromJson(json,BookBatteryOutData.class);
    }

    public DateTime getExpiry() {
        return ExpiredTime;
    }

    public int getResultType() {
        return ResultType;
    }

    public void setExpiry(DateTime expiry) {
        ExpiredTime = expiry;
    }

    public void setResultType(int resultType) {
        ResultType = resultType;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    /**
     * Maps each listed code to its label. Any value not listed, for example 8, keeps the initial
     * "Unknown".
     */
    @Override
    public String toString() {
        String ret = "Unknown";
        switch (ResultType){
            case CODE_SUCCESS:ret = "Success";break;
            case CODE_QUOTA_EXCEED:ret = "QuotaExceed";break;
            case CODE_BOOK_REPEATLY:ret = "BookRepeatly";break;
            case CODE_KEY_AUTH_FAILED:ret = "KeyAuthFailed";break;
            case CODE_NO_BATTERY:ret = "NoBattery";break;
            case CODE_NO_SCOOTER_FOUND:ret = "NoScooterFound";break;
            case CODE_NO_TARGET_VM_FOUND:ret = "NoTargetVmFound";break;
            case CODE_UNKNOWN:ret = "Unknown";break;
            case CODE_USER_BLOCKED:ret = "UserBlocked";break;
        }
        return ret;
    }
}
