/*
 * Request for a user's badge progress on one scooter, plus the AuthBase fields. UpdateTime is a
 * boxed Long, so it can be left null, unlike the primitive UpdateTime in GetBadgeListRequest.
 */
package com.galmetia.smartclient.webapi.model.badge;

import json.JsonHelper;

import com.galmetia.smartclient.webapi.model.AuthBase;
import com.google.gson.annotations.Expose;

import contract.CacheAware;

import java.util.UUID;

public class GetUserBadgeProgressRequest extends AuthBase implements CacheAware {

	@Expose
    public UUID ScooterId;

    @Expose
    public int Version;
    
    @Expose
    public Long UpdateTime;

    @Expose
    public String Language;

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }

}
