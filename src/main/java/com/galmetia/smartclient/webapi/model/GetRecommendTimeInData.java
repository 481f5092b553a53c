/*
 * Recommend-time request pairing a scooter id with a geo point, serialized by toJson through
 * JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetRecommendTimeInData extends AuthBase {

    @Expose
    public UUID ScooterId;

    @Expose
    public GeoPointData GeoPoint;


    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
