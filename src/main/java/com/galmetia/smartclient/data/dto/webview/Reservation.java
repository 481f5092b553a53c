package com.galmetia.smartclient.data.dto.webview;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * A service booking as the reservation web page reports it to the app's JS bridge, e.g.
 * {"title":"Maintenance","startDate":"2024-05-01T10:00:00+08:00","endDate":"2024-05-01T11:00:00+08:00"}.
 * The dates are ISO 8601 strings.
 */
public class Reservation {
    @SerializedName("title")
    private String title;

    @SerializedName("startDate")
    private String startDate;

    @SerializedName("endDate")
    private String endDate;

    public static Reservation fromJson(String json) {
        return new Gson().fromJson(json, Reservation.class);
    }

    public String getTitle() {
        return title;
    }

    public DateTime getStartDate() {
        return DateTime.parse(startDate);
    }

    public DateTime getEndDate() {
        return DateTime.parse(endDate);
    }
}
