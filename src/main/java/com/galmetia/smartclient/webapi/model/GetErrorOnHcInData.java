/*
 * Request body naming a scooter by UUID, serialized by toJson through JsonUtils for the
 * error-on-HC call.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetErrorOnHcInData extends AuthBase {

    @Expose
    public UUID ScooterId;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
