/*
 * Detail reply whose UserBadgeDetails array DataToEntity turns into version 2 UserBadgeProgress
 * entries that carry only the measured value. Unlike the list and progress responses, it has no
 * checksum.
 */
package com.galmetia.smartclient.webapi.model.badge;

import json.JsonHelper;

import com.galmetia.smartclient.webapi.model.CachedResult;
import com.google.gson.annotations.Expose;

import apicontract.JsonResponse;

public class GetUserBadgeDetailResponse extends CachedResult implements JsonResponse {

    @Expose
    public UserBadgeDetail[] UserBadgeDetails;

    public static GetUserBadgeDetailResponse fromJson(final String json) {
        return JsonHelper.fromJson(json, GetUserBadgeDetailResponse.class);
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }
}
