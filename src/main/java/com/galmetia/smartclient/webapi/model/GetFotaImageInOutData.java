/*
 * Pairs an FWVersion with the GetFotaImageOutData fetched for it, so both can be stored and
 * restored as one JSON string.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GetFotaImageInOutData {

    @Expose
    public String FWVersion;

    @Expose
    public GetFotaImageOutData GetFotaImageOutData;

    public static GetFotaImageInOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetFotaImageInOutData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
