/*
 * Response with one private KeyData string that JsonUtils fills from JSON. It is readable only
 * through getSecurityKey, because no setter exists.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GetSecurityKeyOutData {
    @Expose
    private String KeyData;

    public GetSecurityKeyOutData() {
    }

    public static GetSecurityKeyOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetSecurityKeyOutData.class);
    }

    public String getSecurityKey() {
        return KeyData;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
