/*
 * Gson holder for the mileage accumulated over a billing period. When the period bounds are
 * absent, the getters fall back to times computed from the current clock, so they never return
 * null.
 */
package com.galmetia.smartclient.webapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class AccumulatedMileage {

    /**
     * No SerializedName is given, so the JSON key is the field name BillPeriod itself.
     */
    @Expose
    public String BillPeriod;

    @Expose
    @SerializedName("DateFrom")
    private DateTime from;

    @Expose
    @SerializedName("DateTo")
    private DateTime to;

    @Expose
    @SerializedName("TotalDistance")
    public float mileage;

    public DateTime getFrom() {
        // The clock is read on each call, so two calls on a null field return different instants.
        return from==null?DateTime.now():from;
    }

    /**
     * Whenever DateTo is missing, the end falls back to one month after now.
     */
    public DateTime getTo() {
        return to==null?DateTime.now().plusMonths(1):to;
    }
}
