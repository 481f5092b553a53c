/*
 * Base request naming one scooter: it stores the token through AuthBase, serializes itself with
 * JsonUtils, and allows a cached response to be reused only for a later request of this type for
 * the same ScooterId.
 */
package com.galmetia.smartclient.webapi.request;

import com.galmetia.smartclient.device.CacheCheck;
import com.galmetia.smartclient.device.JsonSerializable;
import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.AuthBase;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class ScooterSpecifiedRequest extends AuthBase implements JsonSerializable, CacheCheck {
    @Expose
    public UUID ScooterId;

    public ScooterSpecifiedRequest(TokenData tokenData, UUID scooterId) {
        super.setTokenData(tokenData);
        this.ScooterId = scooterId;
    }

    @Override
    public boolean cacheCouldBeUsed(CacheCheck latestRequest) {
        // The instanceof test runs first, so another request type yields false before the cast;
        // subclasses match on ScooterId alone, and a null ScooterId on this object throws here.
        return (latestRequest instanceof ScooterSpecifiedRequest) && ScooterId.equals(((ScooterSpecifiedRequest) latestRequest).ScooterId);
    }

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
