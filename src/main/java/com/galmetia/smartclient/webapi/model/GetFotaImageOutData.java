/*
 * FOTA image reply carrying key bytes and image bytes; it extends CachedBase, is built only from
 * JSON by fromJson, and has no toJson.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GetFotaImageOutData extends CachedBase {

    @Expose
    public byte[] KeyData;
    @Expose
    public byte[] ImageBinbary;

    public static GetFotaImageOutData fromJson(String json) {
        return JsonUtils.fromJson(json, GetFotaImageOutData.class);
    }

}
