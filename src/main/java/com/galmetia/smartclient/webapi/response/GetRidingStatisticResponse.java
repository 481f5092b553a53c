/*
 * Gson target for a riding-statistic reply: a summary, the current billing-cycle start, CachedTime
 * and a monthly history list, with the cycle start handed out only merged into the summary.
 */
package com.galmetia.smartclient.webapi.response;

import com.galmetia.smartclient.webapi.dtos.RidingHistory;
import com.galmetia.smartclient.webapi.dtos.RidingStatistic;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.joda.time.DateTime;

public class GetRidingStatisticResponse {
    @Expose
    @SerializedName("RidingSummary")
    private RidingStatistic ridingStatistic;

    @Expose
    @SerializedName("CurrentBillingCycleFrom")
    private long billingCycleFrom;

    @Expose
    @SerializedName("CachedTime")
    private DateTime cachedTime;

    @Expose
    @SerializedName("MonthlyHistory")
    public List<RidingHistory> histories = null;

    public RidingStatistic getRidingStatistic() {
        // A reply without RidingSummary leaves the field null and this throws; a missing
        // CurrentBillingCycleFrom passes 0, the long default.
        return ridingStatistic.withBillingCycleFrom(billingCycleFrom);
    }
}
