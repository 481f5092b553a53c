/*
 * Request body naming one scooter by UUID, serialized by toJson through JsonUtils for the DP
 * rating call.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetDPRatingDataInData  extends AuthBase {

    @Expose
    public UUID ScooterId;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
