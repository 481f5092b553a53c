/*
 * Authenticated, cache-aware request that carries a list of scooter event tracker records under
 * Data and is serialized through JsonHelper.
 */
package com.galmetia.smartclient.webapi.request;

import json.JsonHelper;

import com.galmetia.smartclient.webapi.model.AuthBase;
import com.galmetia.smartclient.webapi.model.ScooterEventTrackerData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import contract.CacheAware;

import java.util.Arrays;
import java.util.List;

public class StoreGps extends AuthBase implements CacheAware {

    @Expose
    @SerializedName("Data")
    protected List<ScooterEventTrackerData> data;

    public List<ScooterEventTrackerData> getData() {
        return data;
    }

    public void setData(List<ScooterEventTrackerData> data) {
        // Stores the caller's list itself, so later edits to that list change what toJson sends.
        this.data = data;
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        // The null check lets toString print null for a missing list instead of throwing.
        return "StoreGps{" +
            "data=" + Arrays.toString(data != null ? data.toArray() : null) +
            ", TokenData=" + TokenData +
            ", DeviceTokenData=" + DeviceTokenData +
            '}';
    }
}
