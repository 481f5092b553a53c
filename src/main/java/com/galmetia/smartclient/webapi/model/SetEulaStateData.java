/*
 * Request that carries a scooter id and the integer EULA state to set, on top of the AuthBase
 * fields. It can also be rebuilt from JSON.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class SetEulaStateData extends AuthBase {

    @Expose
    public UUID ScooterId;

    @Expose
    public int EulaState;

    public static SetEulaStateData fromJson(String json) {
        return JsonUtils.fromJson(json, SetEulaStateData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
