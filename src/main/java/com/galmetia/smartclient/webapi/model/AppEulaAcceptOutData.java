/*
 * Response to an EULA acceptance request, with a single Result flag; the flag is false when the
 * key is missing.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class AppEulaAcceptOutData {
    @Expose
    public boolean Result;

    public static AppEulaAcceptOutData fromJson(String json) {
        return JsonUtils.fromJson(json, AppEulaAcceptOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
