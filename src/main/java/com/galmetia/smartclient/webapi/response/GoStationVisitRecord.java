/*
 * Holds per-station visit statistics together with the time the list was cached, built either from
 * JSON or through the constructors. Each Detail records one station site's visit count, first and
 * latest visit and update time. Detail.UPDATE_TIME_COMPARATOR orders details by that update time.
 */
package com.galmetia.smartclient.webapi.response;

import com.galmetia.smartclient.data.dto.webview.JsonAble;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

public class GoStationVisitRecord extends JsonAble {

    @Expose
    @SerializedName("Data")
    private List<Detail> recordData;
    @Expose
    @SerializedName("CachedTime")
    private DateTime cacheTime;

    /**
     * Keeps the given list reference without copying it, so later changes to that list show
     * through getRecordData.
     */
    public GoStationVisitRecord(DateTime cacheTime, List<Detail> recordData) {
        this.cacheTime = cacheTime;
        this.recordData = recordData;
    }

    public DateTime getCacheTime() {
        return cacheTime;
    }

    /**
     * Returns the stored list itself, which may be null; hasRecordData checks for that.
     */
    public List<Detail> getRecordData() {
        return recordData;
    }

    /**
     * False for both a null list and an empty one.
     */
    public boolean hasRecordData() {
        return recordData != null && !recordData.isEmpty();
    }

    @Override
    public String toString() {
        // A null list prints as null instead of throwing.
        return "GoStationVisitRecord{" +
                "cacheTime=" + cacheTime +
                ", recordData=" + (recordData != null ? Arrays.toString(recordData
                .toArray()) : "null") +
                '}';
    }

    public static class Detail {

        /**
         * Sorts ascending by update time, oldest first; both details need a non-null update time,
         * or compareTo throws NullPointerException.
         */
        public static final Comparator<Detail> UPDATE_TIME_COMPARATOR
                = (lhs, rhs) -> lhs.getUpdateTime().compareTo(rhs.getUpdateTime());

        @Expose
        @SerializedName("GoStationSiteId")
        private String goStationSiteId;

        @Expose
        @SerializedName("VisitCount")
        private long visitCount;

        @Expose
        @SerializedName("FirstVisitTime")
        private DateTime firstVisitTime;

        @Expose
        @SerializedName("LatestVisitTime")
        private DateTime latestVisitTime;

        @Expose
        @SerializedName("UpdateTime")
        private DateTime updateTime;

        /**
         * Plain value holder: fields are set only here or by deserialization, and there are no
         * setters.
         */
        public Detail(String goStationSiteId, long visitCount, DateTime firstVisitTime,
                      DateTime latestVisitTime, DateTime updateTime) {
            this.goStationSiteId = goStationSiteId;
            this.visitCount = visitCount;
            this.firstVisitTime = firstVisitTime;
            this.latestVisitTime = latestVisitTime;
            this.updateTime = updateTime;
        }

        public DateTime getFirstVisitTime() {
            return firstVisitTime;
        }

        public String getGoStationSiteId() {
            return goStationSiteId;
        }

        public DateTime getLatestVisitTime() {
            return latestVisitTime;
        }

        public DateTime getUpdateTime() {
            return updateTime;
        }

        public long getVisitCount() {
            return visitCount;
        }

        @Override
        public String toString() {
            return "Detail{" +
                    "goStationSiteId='" + goStationSiteId + '\'' +
                    ", visitCount=" + visitCount +
                    ", firstVisitTime=" + firstVisitTime +
                    ", latestVisitTime=" + latestVisitTime +
                    ", updateTime=" + updateTime +
                    '}';
        }
    }
}
