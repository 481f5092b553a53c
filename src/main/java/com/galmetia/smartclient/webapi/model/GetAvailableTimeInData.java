/*
 * Request body naming one ScId UUID on top of AuthBase, serialized with toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class GetAvailableTimeInData extends AuthBase {

    @Expose
    public UUID ScId;

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
