/*
 * Key reply with two byte arrays, KeyData and KeyDevice, built only from JSON by fromJson; it has
 * no toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GetKeyExtOutData {

    @Expose
    public byte[] KeyData;

    @Expose
    public byte[] KeyDevice;

    public static GetKeyExtOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetKeyExtOutData.class);
    }
}
