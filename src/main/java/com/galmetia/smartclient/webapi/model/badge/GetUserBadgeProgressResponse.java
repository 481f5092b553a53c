/*
 * Progress reply decoded by fromJson and converted by DataToEntity.dataUserBadgeProgressToEntity
 * into scooter info and per-badge progress.
 */
package com.galmetia.smartclient.webapi.model.badge;

import json.JsonHelper;

import com.galmetia.smartclient.webapi.model.CachedResult;
import com.google.gson.annotations.Expose;

import apicontract.JsonResponse;

public class GetUserBadgeProgressResponse extends CachedResult implements JsonResponse {

    /**
     * Boxed Long, so it stays null when the key is absent; it is passed unchanged into
     * BadgeProgressResult.
     */
    @Expose
    public Long Checksum;
    
    @Expose
    public BadgeScooterData[] BadgeScooterList;

    @Expose
    public UserBadge[] UserBadges;

    public static GetUserBadgeProgressResponse fromJson(final String json) {
        return JsonHelper.fromJson(json, GetUserBadgeProgressResponse.class);
    }
    
    /**
     * Returns an empty array instead of null, so the converter can loop over it without a null
     * check.
     */
    public BadgeScooterData[] getBadgeScooterList() {
    	return BadgeScooterList == null ? new BadgeScooterData[0] : BadgeScooterList;
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }
}
