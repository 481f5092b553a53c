/*
 * Groups the time-bounded keys held for one scooter, each with a QR code payload, a key code and a
 * validity window, along with the time the set was cached. DoorKeyContent orders keys by the start
 * of their validity. getKeys sorts the list in place before returning it, while getActiveKey scans
 * the list in whatever order it currently has. Gson fills the fields by their serialized names,
 * and create builds an instance directly.
 */
package com.galmetia.smartclient.webapi.model.vm;

import com.galmetia.smartclient.data.dto.webview.JsonAble;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

public class DoorKey extends JsonAble {

    public static class DoorKeyContent extends JsonAble implements Comparable<DoorKeyContent> {
        @Expose
        @SerializedName("QrCodeContent")
        String contentQrCode;
        @Expose
        @SerializedName("KeyCode")
        String keyCode;
        @Expose
        @SerializedName("ValidDateFrom")
        DateTime validDateFrom;
        @Expose
        @SerializedName("ValidDateTo")
        DateTime validDateTo;

        public String getContentQrCode() {
            return contentQrCode;
        }

        public String getKeyCode() {
            return keyCode;
        }

        public DateTime getValidDateFrom() {
            return validDateFrom;
        }

        public DateTime getValidDateTo() {
            return validDateTo;
        }

        @Override
        public String toString() {
            return super.toString();
        }

        @Override
        public int compareTo(DoorKeyContent o) {
            // Orders by validDateFrom alone, so both keys being compared must have a start time
            // set.
            return validDateFrom.compareTo(o.validDateFrom);
        }
    }

    @Expose
    @SerializedName("ScooterId")
    private UUID scooterId;
    @Expose
    @SerializedName("Keys")
    private List<DoorKeyContent> keys = Collections.emptyList();

    @Expose
    @SerializedName("CachedTime")
    private DateTime cachedTime;

    private boolean sorted = false;

    static public DoorKey create(UUID scooterId, List<DoorKeyContent> keys, DateTime cachedTime) {
        DoorKey doorKey = new DoorKey();
        doorKey.scooterId = scooterId;
        // The list is stored without copying, so later sorting reorders the caller's own list.
        doorKey.keys = keys;
        doorKey.cachedTime = cachedTime;
        return doorKey;
    }

    public DateTime getCachedTime() {
        return cachedTime;
    }

    public List<DoorKeyContent> getKeys() {
        sort();
        return keys;
    }

    public UUID getScooterId() {
        return scooterId;
    }

    /**
     * Sorts in place, so a list passed to create must be modifiable. The default empty list sorts
     * without error.
     */
    public void sort() {
        if(!sorted)
            Collections.sort(keys);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public DoorKeyContent getActiveKey() {
        // returns the first key whose validity window contains the current time
        for (DoorKeyContent content : keys) {
            // Both bounds are exclusive against the current time, so a key that starts exactly now
            // is not yet active. Both dates must be set.
            if (content.validDateFrom.isBeforeNow() && content.validDateTo.isAfterNow())
                return content;
        }
        return null;
    }

}
