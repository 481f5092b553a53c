/*
 * Authenticated, cache-aware request body that carries a list of ids to look up and is serialized
 * through JsonHelper.
 */
package com.galmetia.smartclient.webapi.model.sc;

import json.JsonHelper;

import com.galmetia.smartclient.webapi.model.AuthBase;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.google.gson.annotations.Expose;

import contract.CacheAware;

public class GetRateRequest extends AuthBase implements CacheAware {


    @Expose private String[] IdList;

    public GetRateRequest(TokenData userTokenData, String[] idList) {
        // The token goes straight into the inherited field, and the id array is kept as given.
        TokenData = userTokenData;
        IdList = idList;
    }

    @Override public String toJson() {
        return JsonHelper.toJson(this);
    }

}
