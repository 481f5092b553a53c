/*
 * Holds one scooter event report for JSON: the scooter and user ids, an event made of a numeric
 * type and a timestamp, and a GPS fix. Gson writes the exposed fields under the snake_case keys
 * named in SerializedName. The location is handled by GpsDataSerializer rather than by Gson's
 * default reflection over the platform Location class.
 */
package com.galmetia.smartclient.webapi.model;

import android.location.Location;

import com.galmetia.shared.utils.json.GpsDataSerializer;
import com.galmetia.smartclient.data.dto.webview.JsonAble;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class ScooterEventTrackerData extends JsonAble {

    @Expose
    @SerializedName("scooter_guid")
    public String scooterId;

    @Expose
    @SerializedName("user_guid")
    public String userId;

    @Expose
    @SerializedName("event")
    public ScooterEvent event;

    /**
     * The JsonAdapter annotation hands both writing and reading of this Location to
     * GpsDataSerializer.
     */
    @Expose
    @SerializedName("gps")
    @JsonAdapter(GpsDataSerializer.class)
    public Location gpsData;


    @Override
    public String toString() {
        return "ScooterEventTrackerData{" +
                "scooterId='" + scooterId + '\'' +
                ", userId='" + userId + '\'' +
                ", event=" + event +
                ", gpsData=" + gpsData +
                "}";
    }

    /**
     * Event payload written under the event key; type is a bare int whose meanings are not defined
     * in this class.
     */
    public static class ScooterEvent extends JsonAble {

        @Expose
        @SerializedName("type")
        public int type;

        @Expose
        @SerializedName("timestamp")
        public long timestamp;

        @Override
        public String toString() {
            return "ScooterEvent{" +
                    "type=" + type +
                    ", timestamp=" + timestamp +
                    "}";
        }
    }
}
