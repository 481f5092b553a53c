/*
 * Nearby battery request holding a scooter id and a geo point in private fields, reached through
 * getters and setters, and moved to and from JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetNearbyBatteryListInData  extends AuthBase {
    /**
     * Gson reads private fields by reflection, so keeping these private does not drop them from
     * the JSON.
     */
    @Expose
    private UUID ScooterId;

    @Expose
    private GeoPointData GeoPoint;


    public UUID getScooterId() {
        return ScooterId;
    }

    public void setScooterId(UUID scooterId) {
        ScooterId = scooterId;
    }

    public GeoPointData getGeoPoint() {
        return GeoPoint;
    }

    public void setGeoPoint(GeoPointData geoPoint) {
        GeoPoint = geoPoint;
    }

    public static GetNearbyBatteryListInData fromJson(String json) {
        return JsonUtils.fromJson(json, GetNearbyBatteryListInData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
