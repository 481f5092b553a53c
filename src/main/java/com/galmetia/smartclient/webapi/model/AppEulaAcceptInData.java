/*
 * Request body reporting whether the user accepted a given EULA version, carrying the inherited
 * device and user tokens. fromJson and toJson convert it to and from JSON through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class AppEulaAcceptInData  extends AuthBase{
    @Expose
    public String AppEulaId;

    @Expose
    public String Version;

    /**
     * These defaults remain unless a caller or the parsed JSON sets the fields.
     */
    @Expose
    public boolean UserAccepted = false;

    @Expose
    public int DeviceType = 0;

    public static AppEulaAcceptInData fromJson(String json) {
        return JsonUtils.fromJson(json, AppEulaAcceptInData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
