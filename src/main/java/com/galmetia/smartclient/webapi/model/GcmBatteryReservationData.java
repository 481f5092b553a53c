/*
 * Bundles the details of a battery reservation: type bytes, an expiry time, a GeoPointData
 * location, address, zip code, city, display name and an int ScType. It only offers toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import org.joda.time.DateTime;

public class GcmBatteryReservationData {

    @Expose public byte[] VmType;
    @Expose public DateTime Expiry;
    @Expose public GeoPointData GeoPoint;
    @Expose public String Address;

    @Expose public String ZipCode;
    @Expose public String City;

    @Expose public String DisplayName;
    @Expose public int ScType;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
