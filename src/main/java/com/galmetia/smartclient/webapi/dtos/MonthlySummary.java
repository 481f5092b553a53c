/*
 * Gson data holder for one month's riding totals. Each exposed field maps to the capitalized JSON
 * key named in its annotation, and the boxed types let a missing key stay null.
 */
package com.galmetia.smartclient.webapi.dtos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MonthlySummary {
    @Expose
    @SerializedName("SwapCount")
    public Integer swapCount;
    @Expose
    @SerializedName("Distance")
    public Double distance;
    @Expose
    @SerializedName("Consumption")
    public Double consumption;
    @Expose
    @SerializedName("CarbonDioxide")
    public Double carbonDioxide;
}
