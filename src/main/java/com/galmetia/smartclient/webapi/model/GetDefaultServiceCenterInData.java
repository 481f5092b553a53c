/*
 * Request body naming a scooter by UUID, serialized by toJson through JsonUtils to ask for its
 * default service center.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetDefaultServiceCenterInData  extends AuthBase {
    @Expose
    public UUID ScooterId;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
