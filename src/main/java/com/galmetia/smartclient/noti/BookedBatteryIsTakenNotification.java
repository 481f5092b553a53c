/*
 * Parses a notification through JsonUtils.fromJson into this class. The @Expose-marked Data field
 * holds a nested object whose only field is a VmId UUID.
 */
package com.galmetia.smartclient.noti;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class BookedBatteryIsTakenNotification extends NotificationBase {

    public static class GcmBookedBatteryIsTakenData {

        @Expose
        public UUID VmId;
    }

    public static BookedBatteryIsTakenNotification fromJson(String json) {
        return JsonUtils.fromJson(json, BookedBatteryIsTakenNotification.class);
    }


    @Expose
    public GcmBookedBatteryIsTakenData Data;
}
