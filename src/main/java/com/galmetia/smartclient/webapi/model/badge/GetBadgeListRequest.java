/*
 * Request for the badge list. It sends the badge Version, the client's UpdateTime and the
 * Language, plus the AuthBase fields, all serialized through JsonHelper.
 */
package com.galmetia.smartclient.webapi.model.badge;

import json.JsonHelper;

import com.galmetia.smartclient.webapi.model.AuthBase;
import com.google.gson.annotations.Expose;

import contract.CacheAware;

public class GetBadgeListRequest extends AuthBase implements CacheAware {

	@Expose
	public int Version;

	@Expose
	public long UpdateTime;

	@Expose
	public String Language;

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }
}
