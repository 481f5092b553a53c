/*
 * Wraps the extended push message data as a notification's Data field, and parses or serializes
 * the whole notification through JsonUtils.
 */
package com.galmetia.smartclient.noti;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GcmPushMessageExNotification extends NotificationBase {

    @Expose
    public GcmPushMessageDataEx Data;


    public static GcmPushMessageExNotification fromJson(String json) {
        return JsonUtils.fromJson(json, GcmPushMessageExNotification.class);
    }

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
