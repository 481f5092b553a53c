/*
 * Gson model for the reply of VmService.getVmGreenHourInfo: a list of per-VM entries, each holding
 * Boundary and Standard numbers and a list of time/value points, plus the reply's CachedTime. The
 * toString methods nest, so logging the response prints every level down to each point.
 */
package com.galmetia.smartclient.webapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

public class GetVmGreenHourInfoListResponse {
    @Expose
    @SerializedName("GreenHourList")
    List<VmGreenHourInfo> greenHourInfoList;

    @Expose
    @SerializedName("CachedTime")
    private DateTime cachedTime;

    /**
     * Returns the list field itself, not a copy, and null when the reply had no GreenHourList.
     */
    public List<VmGreenHourInfo> getGreenHourInfoList() {
        return greenHourInfoList;
    }

    @Override
    public String toString() {
        return "GetVmGreenHourInfoListResponse{" +
                "greenHourInfoList=" + greenHourInfoList +
                ", cachedTime=" + cachedTime +
                '}';
    }

    /**
     * JSON keys differ from field names: Boundary fills maximalCount, Standard fills standardCount
     * and ValueList fills greenhourDetails; a missing Boundary or Standard leaves 0.0f.
     */
    public static class VmGreenHourInfo {

        @Expose
        @SerializedName("VmId")
        UUID vmId;
        @Expose
        @SerializedName("Boundary")
        float maximalCount;
        @Expose
        @SerializedName("Standard")
        float standardCount;
        @Expose
        @SerializedName("ValueList")
        List<GreenhourDetail> greenhourDetails;

        public List<GreenhourDetail> getGreenhourDetails() {
            return greenhourDetails;
        }

        public float getMaximalCount() {
            return maximalCount;
        }

        public float getStandardCount() {
            return standardCount;
        }

        public UUID getVmId() {
            return vmId;
        }

        @Override
        public String toString() {
            return "VmGreenHourInfo{" +
                    "vmId=" + vmId +
                    ", maximalCount=" + maximalCount +
                    ", standardCount=" + standardCount +
                    ", greenhourDetails=" + greenhourDetails +
                    '}';
        }

        /**
         * One point in a VM's series; the JSON Value key fills avgCount and Time fills time.
         */
        public static class GreenhourDetail {
            @Expose
            @SerializedName("Time")
            DateTime time;

            @Expose
            @SerializedName("Value")
            float avgCount;

            public float getAvgCount() {
                return avgCount;
            }

            public DateTime getTime() {
                return time;
            }

            @Override
            public String toString() {
                return "GreenhourDetail{" +
                        "time=" + time +
                        ", avgCount=" + avgCount +
                        '}';
            }
        }
    }
}
