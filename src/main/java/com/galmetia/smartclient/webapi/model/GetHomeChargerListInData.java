/*
 * Request body naming a scooter by UUID, serialized by toJson through JsonUtils to list its home
 * chargers.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetHomeChargerListInData extends AuthBase {
    @Expose
    public UUID ScooterId;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
