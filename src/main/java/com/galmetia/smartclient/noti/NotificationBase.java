/*
 * Holds the fields every pushed notification shares, the scooter id and a numeric type, along with
 * the type codes. fromJson reads into this base type only, so its result carries just these two
 * fields; subclasses provide their own fromJson for their payloads.
 */
package com.galmetia.smartclient.noti;

import com.galmetia.smartclient.helper.json.JsonUtils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

public class NotificationBase {
    public static final int TYPE_RESERVE_BATTERY = 1;
    public static final int TYPE_POST_ON_SALE_INFO = 3;
    public static final int TYPE_BOOKED_BATTERY_IS_TAKEN = 4;
    public static final int TYPE_HOMECHARGER = 5;
    public static final int TYPE_BILLING = 9;


    public static final int TYPE_PUSHMESSAGE = 6;

    public static final int TYPE_PUSHMESSAGE_EX = 7;

    public static final int TYPE_SURVEY = 8;

    @Expose
    protected UUID ScooterId;
    @Expose
    protected int NotificationType;

    public UUID getScooterId() {
        return ScooterId;
    }

    /**
     * The type is a plain int with no check, so any value, including one outside the listed codes,
     * is stored as given.
     */
    public void setNotificationType(int NotificationType) {
        this.NotificationType = NotificationType;
    }

    public int getNotificationType() {
        return this.NotificationType;
    }

    static public NotificationBase fromJson(String json) {
        return JsonUtils.fromJson(json, NotificationBase.class);
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }
}
