/*
 * JSON request body that adds an ad id and a scooter id to the AuthBase fields; toJson serializes
 * it through JsonUtils.
 */
package com.galmetia.smartclient.ad;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.webapi.model.AuthBase;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class VisitAdInData extends AuthBase {
    @Expose
    public UUID MobAdId;

    @Expose
    public UUID ScooterId;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
