/*
 * Request body asking for the current EULA state of one device type, carrying the inherited device
 * and user tokens.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class AppEulaVerifyInData  extends AuthBase {
    @Expose
    public int DeviceType;

    public static AppEulaVerifyInData fromJson(String json) {
        return JsonUtils.fromJson(json, AppEulaVerifyInData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
