/*
 * Request body that adds a ScooterId to the AuthBase fields. It has toJson but no fromJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetSecurityKeyInData extends AuthBase {
    @Expose
    public UUID ScooterId;

    public GetSecurityKeyInData() {
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
