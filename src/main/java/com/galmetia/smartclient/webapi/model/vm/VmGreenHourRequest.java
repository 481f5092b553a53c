/*
 * Request body asking for green-hour data for one or more VM ids over a range in epoch seconds.
 * The static factories build it either for a whole calendar day or for an explicit range, and each
 * goes through the constructor, which sets the token through AuthBase. SerializedName maps the
 * fields to VmIdList, From and To in the JSON.
 */
package com.galmetia.smartclient.webapi.model.vm;

import com.galmetia.smartclient.device.JsonSerializable;
import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.AuthBase;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class VmGreenHourRequest extends AuthBase implements JsonSerializable {

    @Expose
    @SerializedName("VmIdList")
    List<String> vmIdList;

    /**
     * Start of the range in seconds since the epoch; requestByDate sets it to local midnight.
     */
    @Expose
    @SerializedName("From")
    long fromTimeSeconds;

    @Expose
    @SerializedName("To")
    long toTimeSeconds;


    public VmGreenHourRequest(TokenData tokenData, List<String> vmIdList, long fromTimeSeconds, long toTimeSeconds) {
        super.setTokenData(tokenData);

        this.vmIdList = vmIdList;
        this.fromTimeSeconds = fromTimeSeconds;
        this.toTimeSeconds = toTimeSeconds;
    }

    /**
     * Truncates toward zero, e.g. 1500999 ms becomes 1500 s.
     */
    private static long millisSecondToSecond(long millis) {

        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    public static VmGreenHourRequest requestByDateAndStation(TokenData tokenData,
                                                             String stationId, DateTime date) {
        // Wraps the single id in an immutable one-element list.
        return requestByDate(tokenData, Collections.singletonList(stationId), date);
    }

    public static VmGreenHourRequest requestByDate(TokenData tokenData,
                                                   List<String> vmIdList, DateTime date) {

        // Rebuilds the date at 00:00 in the default time zone, dropping the time of day and the
        // argument's zone, so any moment of that day gives the same range.
        DateTime dateMidnightTime = new DateTime(date.year().get(), date.monthOfYear().get(), date.dayOfMonth().get(), 0, 0);

        long fromSeconds = millisSecondToSecond(dateMidnightTime.getMillis());
        // Ends at the next midnight through plusDays, so the range is usually 86400 seconds but
        // follows daylight-saving shifts, e.g. 82800 on a 23-hour day.
        long toSeconds = millisSecondToSecond(dateMidnightTime.plusDays(1).getMillis());

        return new VmGreenHourRequest(tokenData, vmIdList, fromSeconds, toSeconds);
    }

    /**
     * Passes the range through unchanged; fromSeconds is not compared with toSeconds.
     */
    public static VmGreenHourRequest requestByStation(TokenData tokenData,
                                                      String stationId, long fromSeconds, long toSeconds) {

        return new VmGreenHourRequest(tokenData, Collections.singletonList(stationId), fromSeconds, toSeconds);
    }

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
