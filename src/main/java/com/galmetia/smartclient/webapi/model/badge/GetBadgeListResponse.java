/*
 * Badge list reply decoded by fromJson and passed to DataToEntity.dataBadgeToEntity, which turns
 * each entry of Badges into a BadgeEntity.
 */
package com.galmetia.smartclient.webapi.model.badge;

import json.JsonHelper;

import com.galmetia.smartclient.webapi.model.CachedResult;
import com.google.gson.annotations.Expose;

import apicontract.JsonResponse;

public class GetBadgeListResponse extends CachedResult implements JsonResponse {

	@Expose
	public BadgeData[] Badges;

	@Expose
	public long Checksum;

	/**
	 * Server clock reading that decides which version 2 badges are active.
	 */
	@Expose
	public long ServerTime;

	public static GetBadgeListResponse fromJson(final String json) {
		return JsonHelper.fromJson(json, GetBadgeListResponse.class);
	}

	@Override
	public String toJson() {
		return JsonHelper.toJson(this);
	}

}
