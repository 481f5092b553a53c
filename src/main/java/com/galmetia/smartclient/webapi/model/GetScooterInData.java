/*
 * Request body that adds a ScooterId to the AuthBase fields. It is only ever written out as JSON
 * through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetScooterInData extends AuthBase {
    @Expose
    public UUID ScooterId;

    public GetScooterInData() {
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
