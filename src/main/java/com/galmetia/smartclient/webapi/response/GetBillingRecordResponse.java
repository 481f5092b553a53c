/*
 * Gson target for a billing-record reply: the BillingRecordList array and CachedTime, bound
 * through @SerializedName so Java field names can differ from the JSON keys.
 */
package com.galmetia.smartclient.webapi.response;

import com.galmetia.smartclient.webapi.model.AccumulatedMileage;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class GetBillingRecordResponse {
    @Expose
    @SerializedName("BillingRecordList")
    public AccumulatedMileage[] mAccumulatedMileages;

    @Expose
    @SerializedName("CachedTime")
    public DateTime cachedTime;

}
