/*
 * Adds Url and TrackUrl, both empty by default, to the push message data. fromJson targets this
 * subclass, so parsed results carry the extra fields.
 */
package com.galmetia.smartclient.noti;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GcmPushMessageDataEx extends GcmPushMessageData {

    @Expose
    public String Url = "";

    @Expose
    public String TrackUrl = "";


    public static GcmPushMessageDataEx fromJson(String json) {
        return JsonUtils.fromJson(json, GcmPushMessageDataEx.class);
    }

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
