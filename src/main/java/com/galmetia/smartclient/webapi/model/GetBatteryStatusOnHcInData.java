/*
 * Request naming one ScooterId UUID on top of AuthBase, serialized with toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetBatteryStatusOnHcInData extends AuthBase {

    @Expose public UUID ScooterId;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
