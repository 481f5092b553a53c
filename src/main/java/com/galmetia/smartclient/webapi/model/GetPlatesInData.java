/*
 * Plates request adding no fields to AuthBase; it has both toJson and fromJson through JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;

public class GetPlatesInData extends AuthBase {

    public static GetPlatesInData fromJson(String json) {
        return JsonUtils.fromJson(json, GetPlatesInData.class);
    }


    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
