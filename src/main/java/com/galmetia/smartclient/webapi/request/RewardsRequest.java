/*
 * Authenticated, cache-aware request with no fields of its own, serialized through JsonHelper.
 */
package com.galmetia.smartclient.webapi.request;

import json.JsonHelper;

import com.galmetia.smartclient.webapi.model.AuthBase;

import contract.CacheAware;

public class RewardsRequest extends AuthBase implements CacheAware {

    @Override public String toJson() {
        return JsonHelper.toJson(this);
    }

}
