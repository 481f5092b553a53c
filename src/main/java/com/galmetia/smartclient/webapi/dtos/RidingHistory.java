/*
 * Gson holder for one billing cycle's riding totals. The cycle bounds are primitive longs, so a
 * missing key leaves 0, while the Double totals stay null.
 */
package com.galmetia.smartclient.webapi.dtos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RidingHistory {
    @Expose
    @SerializedName("BillingCycleFrom")
    public long begin;
    @Expose
    @SerializedName("BillingCycleTo")
    public long end;
    @Expose
    @SerializedName("Distance")
    public Double distance;
    @Expose
    @SerializedName("Consumption")
    public Double powerConsumption;
}
