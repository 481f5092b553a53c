/*
 * Authenticated, cache-aware request carrying one update time, which is stored in seconds and sent
 * as UpdateTime through JsonHelper.
 */
package com.galmetia.smartclient.webapi.request;

import json.JsonHelper;

import com.galmetia.smartclient.webapi.model.AuthBase;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import contract.CacheAware;

import java.util.concurrent.TimeUnit;

public class GoStationVisitRecord extends AuthBase implements CacheAware {

    /**
     * update time in seconds
     */
    @Expose
    @SerializedName("UpdateTime")
    private long updateTime;

    /**
     * @return second
     */
    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * @param updateTime ms
     */
    public void setUpdateTime(long updateTime) {
        // Truncates milliseconds to seconds. For example, 1,699,999 ms becomes 1,699 s, so
        // sub-second precision is lost and getUpdateTime returns seconds rather than the value
        // passed in.
        this.updateTime = TimeUnit.MILLISECONDS.toSeconds(updateTime);
    }

    @Override public String toJson() {
        return JsonHelper.toJson(this);
    }

    /**
     * Includes both inherited token fields next to the stored seconds.
     */
    @Override public String toString() {
        return "GoStationVisitRecord{" +
            "TokenData=" + TokenData +
            ", DeviceTokenData=" + DeviceTokenData +
            ", updateTime=" + updateTime +
            '}';
    }
}
