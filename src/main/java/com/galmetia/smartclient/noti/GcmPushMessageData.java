/*
 * Carries a title, a message and a page, each defaulting to an empty string, and converts to and
 * from JSON through JsonUtils.
 */
package com.galmetia.smartclient.noti;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GcmPushMessageData {

    @Expose
    public String Title = "";

    @Expose
    public String Message = "";
    @Expose
    public String Page = "";



    public static GcmPushMessageData fromJson(String json) {
        return JsonUtils.fromJson(json, GcmPushMessageData.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
