/*
 * Holds charging levels, status, an ETA and the last-error details as a JSON-mapped object:
 * fromJson builds one through JsonUtils, toJson writes it back, and describe renders a log line.
 */
package com.galmetia.smartclient.btservice;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.util.Utils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

import app.log.AppLog;

public class ObcChargingInfo {

    @Expose public int b1Level = 0;
    @Expose public int b2Level = 0;
    @Expose public int chargingStatus = 0;
    @Expose public int eta = 0;
    @Expose public int errCount = 0;
    @Expose public int lastErrType = 0;
    @Expose public int lastErrCode = 0;
    @Expose public DateTime errTime = null;

    /**
     * Returns null with an error log for null or empty input, or when parsing throws, so callers
     * must check for null.
     */
    public static ObcChargingInfo fromJson(String json) {
        try {
            if (json != null && json.length() > 0) {
                return JsonUtils.fromJson(json, ObcChargingInfo.class);
            } else {
                AppLog.error("ObcChargingInfo fromJson: skip (json is null)" + json);
            }
        } catch (Exception e) {
            AppLog.error("ObcChargingInfo fromJson: skip:" + e + "," + Utils.getStackTrace(e));
        }
        return null;
    }


    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("b1_level=").append(b1Level);
        builder.append(",");
        builder.append("b2_level=").append(b2Level);
        builder.append(",");
        builder.append("chargingStatus=").append(chargingStatus);
        builder.append(",");
        builder.append("eta=").append(eta);
        builder.append(",");
        builder.append("err_count=").append(errCount);
        builder.append(",");
        // lastErrType is shown in decimal and as uppercase hex padded to two digits, so 26 prints
        // as 26(0x1A); values above 255 give more than two hex digits.
        builder.append("last_err_type=").append(lastErrType).append("(0x").append(String.format("%02X", lastErrType)).append(")");
        builder.append(",");
        builder.append("last_err_code=").append(lastErrCode);
        builder.append(",");
        // errTime defaults to null, and in that case the text null is appended.
        builder.append("err_time=").append(errTime);

        return builder.toString();
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

}
