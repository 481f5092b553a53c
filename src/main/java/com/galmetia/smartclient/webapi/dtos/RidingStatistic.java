/*
 * Holds riding statistics (average speed, maximum speed and the current month's summary), parsed
 * from the capitalized keys and serialized back through JsonUtils for the JsonProvider interface.
 * The billing cycle start is supplied separately by withBillingCycleFrom, not parsed from a
 * capitalized key.
 */
package com.galmetia.smartclient.webapi.dtos;

import com.galmetia.smartclient.device.JsonProvider;
import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class RidingStatistic implements JsonProvider {
    @Expose
    @SerializedName("AvgSpeed")
    public SpeedInfo avgSpeed;
    @Expose
    @SerializedName("MaxSpeed")
    public SpeedInfo maxSpeed;
    @Expose
    @SerializedName("CurrentMonthSummary")
    public MonthlySummary monthlySummary;
    /**
     * No SerializedName is given, so in JSON this field uses its own name billingCycleFrom as the
     * key. It stays null until withBillingCycleFrom is called or the key is present.
     */
    @Expose
    private DateTime billingCycleFrom;
    public RidingStatistic(){
    }

    public DateTime getBillingCycleFrom() {
        return billingCycleFrom;
    }

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }

    /**
     * Takes seconds since the epoch and multiplies them by 1000 for the millisecond DateTime
     * constructor; for example, 1500000000 becomes 1500000000000 ms. It returns this so the call
     * can be chained.
     */
    public RidingStatistic withBillingCycleFrom(long billingCycleFrom) {
        this.billingCycleFrom = new DateTime(billingCycleFrom*1000);
        return this;
    }
}
