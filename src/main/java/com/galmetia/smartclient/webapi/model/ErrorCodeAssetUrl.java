/*
 * Pairs an Android string and an Ios string, and converts the pair to and from JSON with
 * JsonUtils.
 */
package com.galmetia.smartclient.webapi.model;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class ErrorCodeAssetUrl {
    @Expose public String Android;
    @Expose public String Ios;

    public static ErrorCodeAssetUrl fromJson(String json) {
        return JsonUtils.fromJson(json, ErrorCodeAssetUrl.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
