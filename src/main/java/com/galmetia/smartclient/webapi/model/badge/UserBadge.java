/*
 * One badge's progress on one scooter, identified by BadgeId and ScooterHashId. CurrentLevel and
 * UpdateTime are zero when the JSON omits them, and DataToEntity copies both into a
 * UserBadgeProgress.
 */
package com.galmetia.smartclient.webapi.model.badge;

import json.JsonHelper;

import com.google.gson.annotations.Expose;

public class UserBadge {

    @Expose
    public String BadgeId;

    @Expose
    public int CurrentLevel = 0;
    
    @Expose
    public long UpdateTime = 0;

    @Expose
    public String ScooterHashId;

    public static UserBadge fromJson(String json) {
        return JsonHelper.fromJson(json, UserBadge.class);
    }

    public String toJson() {
        return JsonHelper.toJson(this);
    }

}
