/*
 * Wraps the basic push message data as a notification's Data field, and parses or serializes the
 * whole notification through JsonUtils.
 */
package com.galmetia.smartclient.noti;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

public class GcmPushMessageNotification extends NotificationBase {

    @Expose
    public GcmPushMessageData Data;


    public static GcmPushMessageNotification fromJson(String json) {
        return JsonUtils.fromJson(json, GcmPushMessageNotification.class);
    }

    @Override
    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
