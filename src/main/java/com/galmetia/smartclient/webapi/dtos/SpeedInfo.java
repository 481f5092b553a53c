/*
 * Gson holder pairing a speed value with a swap count; both are boxed, so absent keys stay null.
 */
package com.galmetia.smartclient.webapi.dtos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SpeedInfo {
    @Expose
    @SerializedName("SwapCount")
    public Integer swapCount;
    @Expose
    @SerializedName("Speed")
    public Double speed;
}
