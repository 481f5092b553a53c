/*
 * Holds an announcement response as parsed from JSON: an array of AnnouncementData items plus the
 * time the response was cached. Each item exposes its start and end time through TimedItem and
 * reports no expiry of its own. isInPeriod decides from those two times whether an item is valid
 * at a given moment.
 */
package com.galmetia.smartclient.ad;

import com.galmetia.shared.utils.DateUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import contract.TimedItem;

import java.util.Arrays;
import java.util.UUID;

import org.joda.time.DateTime;

public class ResponseAnnouncement {

    public static class AnnouncementData implements TimedItem {
        @Expose
        @SerializedName("Id")
        public UUID id;

        @Expose
        @SerializedName("Content")
        public String content;

        @Expose
        @SerializedName("StartTime")
        public DateTime startTime;

        @Expose
        @SerializedName("EndTime")
        public DateTime endTime;

        @Expose
        @SerializedName("UpdateTime")
        public DateTime updateTime;

        @Override
        public DateTime getStartTime() {
            return startTime;
        }

        @Override
        public DateTime getEndTime() {
            return endTime;
        }

        @Override
        public DateTime getExpiryTime() {
            // Always MAX_DATE_TIME, so the item carries no expiry beyond its start and end times.
            return DateUtils.MAX_DATE_TIME;
        }

        @Override
        public String toString() {
            return "AnnouncementData{" +
                    "id=" + id +
                    ", content='" + content + '\'' +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", updateTime=" + updateTime +
                    '}';
        }

        /**
         * Determines whether the given date time was within this item's valid period.
         *
         * @param now the date time is compared to item's valid period. use current time when the param is null.
         * @return true if item should be valid, otherwise false.
         */
        public boolean isInPeriod(DateTime now) {
            boolean inPeriod;
            if (now == null) {
                now = DateTime.now();
            }

            // We need to make sure valid period is set.
            if (startTime == null || endTime == null) {
                inPeriod = false;
            }
            // given date time should be before the end time.
            else if (!now.isBefore(endTime)) {
                inPeriod = false;
            }
            // given date time should be after the start time.
            else {
                // Both ends are exclusive: with start 10:00 and end 12:00, 11:00 is in period,
                // while exactly 10:00 or exactly 12:00 is not.
                inPeriod = now.isAfter(startTime);
            }
            return inPeriod;
        }
    }

    /**
     * Left null when the JSON has no Data field; toString then prints it as "null".
     */
    @Expose
    @SerializedName("Data")
    public AnnouncementData[] data;

    @Expose
    @SerializedName("CachedTime")
    public DateTime cachedTime;

    @Override
    public String toString() {
        return "ResponseAnnouncement : {data : " + Arrays.toString(data) + ", CachedTime=" + cachedTime + "}";
    }
}
