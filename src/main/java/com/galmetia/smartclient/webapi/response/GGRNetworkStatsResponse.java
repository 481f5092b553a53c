/*
 * Wraps network-wide totals, a vmRacks count and a CO2-saved figure, together with the time the
 * result was cached. hasData reports whether the NetworkStats object arrived at all.
 */
package com.galmetia.smartclient.webapi.response;

import com.galmetia.smartclient.data.dto.webview.JsonAble;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class GGRNetworkStatsResponse extends JsonAble {

    @Expose
    @SerializedName("CachedTime")
    public DateTime cacheTime;

    @Expose
    @SerializedName("NetworkStats")
    public NetworkStatsData statsData;

    /**
     * Checks presence only, so a stats object whose values are all zero still counts as data.
     */
    public boolean hasData() {
        return statsData != null;
    }

    @Override
    public String toString() {
        return "NetworkStatsResponse{" +
                "statsData=" + statsData +
                ", cacheTime=" + cacheTime +
                '}';
    }

    public static class NetworkStatsData extends JsonAble {
        @Expose
        @SerializedName("VmRacks")
        public long vmRacks;
        @Expose
        @SerializedName("Co2Saved")
        public double co2Saved;

        /**
         * vmRacks is printed inside quotes even though it is a long.
         */
        @Override
        public String toString() {
            return "NetworkStatsData{" +
                    "vmRacks='" + vmRacks + '\'' +
                    ", co2Saved=" + co2Saved +
                    '}';
        }
    }
}
