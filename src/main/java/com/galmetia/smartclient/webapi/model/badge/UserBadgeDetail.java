/*
 * Measured value behind one badge on one scooter. MeasureValue is a double that defaults to zero,
 * and DataToEntity copies it into a version 2 UserBadgeProgress.
 */
package com.galmetia.smartclient.webapi.model.badge;

import json.JsonHelper;

import com.google.gson.annotations.Expose;

public class UserBadgeDetail {

    @Expose
    public String BadgeId;

    @Expose
    public double MeasureValue = 0;

    @Expose
    public String ScooterHashId;

    public static UserBadgeDetail fromJson(String json) {
        return JsonHelper.fromJson(json, UserBadgeDetail.class);
    }

    public String toJson() {
        return JsonHelper.toJson(this);
    }
}
