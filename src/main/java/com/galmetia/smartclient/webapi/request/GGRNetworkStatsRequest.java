/*
 * Authenticated, cache-aware request carrying a list of integer stats type codes. The token is set
 * through the inherited setter, and the request is serialized through JsonHelper.
 */
package com.galmetia.smartclient.webapi.request;

import json.JsonHelper;

import com.galmetia.smartclient.webapi.model.AuthBase;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.google.gson.annotations.Expose;

import contract.CacheAware;

import java.util.List;

public class GGRNetworkStatsRequest extends AuthBase implements CacheAware {

    @Expose
    public List<Integer> NetworkStatsTypes;

    public GGRNetworkStatsRequest(TokenData tokenData, List<Integer> networkStatsTypes) {
        super.setTokenData(tokenData);
        // The list is kept as given rather than copied, so later changes by the caller appear in
        // the JSON.
        this.NetworkStatsTypes = networkStatsTypes;
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }
}
