/*
 * Holds a latitude and longitude pair as doubles and converts each one to and from an int scaled
 * by 1E6. Altitude starts at 0, and only JSON input can change it, since no setter or constructor
 * assigns it.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GeoPointData {

    @Expose private double Latitude;
    @Expose private double Longitude;
    @Expose private double Altitude = 0;

    /**
     * Leaves all coordinates at 0.
     */
    public GeoPointData() {

    }
    public GeoPointData(double latitude, double longitude) {
        this.Latitude = latitude;
        this.Longitude = longitude;
    }

    public static GeoPointData fromJson(String json) {
        return JsonUtils.fromJson(json, GeoPointData.class);
    }

    public double getLatitude() {
        return Latitude;
    }

    /**
     * Multiplies by 1E6 and casts, which truncates toward zero. For example, 25.0330001 becomes
     * 25033000 and -0.0000009 becomes 0.
     */
    public int getLatitudeE6() {
        return (int) (Latitude * 1E6);
    }

    public double getLongitude() {
        return Longitude;
    }

    public int getLongitudeE6() {
        return (int) (Longitude * 1E6);
    }

    public void setLatitude(double latitude) {
        this.Latitude = latitude;
    }

    /**
     * Divides by 1E6 as a double, so 121565000 becomes 121.565. An E6 round trip loses anything
     * below the sixth decimal.
     */
    public void setLatitudeE6(int latitude) {
        this.Latitude = latitude / 1E6;
    }

    public void setLongitude(double longitude) {
        this.Longitude = longitude;
    }

    public void setLongitudeE6(int longitude) {
        this.Longitude = longitude / 1E6;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
