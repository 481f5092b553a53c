/*
 * Defines a home-charger notification, its state codes, and how firmware-update status messages
 * are posted. Data carries the charger id, the event time and the state. HomeChargerErrorData maps
 * codes 21 to 24 to user error types.
 */
package com.galmetia.smartclient.noti;

import android.content.Context;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.helper.json.JsonUtils;
import com.galmetia.smartclient.util.Utils;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import org.joda.time.DateTime;

import app.log.AppLog;

public class HomeChargerNotification extends NotificationBase {


    /**
     * State codes: 1 to 4 are battery and setup events, 11 to 14 track firmware update progress,
     * and 20 to 25 are errors.
     */
    public static final int BatteryIsFull = 0x01;
    public static final int BatteryIsAttached = 0x02;
    public static final int BatteryIsDetached = 0x03;
    public static final int FirstInitialed = 0x04;
    public static final int FotaNotification = 11;
    public static final int FotaProgressing = 12;
    public static final int FotaFinished = 13;
    public static final int FotaFailed = 14;

    public static final int Error = 20;
    public static final int UserFailed = 21;
    public static final int PaymentDue = 22;
    public static final int InconsistentBattery = 23;
    public static final int IncompleteBattery = 24;

    public static final int ErrorCleared = 25;
    @Expose
    public HomeChargerData Data;

    public static class HomeChargerData {
        @Expose
        public UUID HcId;
        @Expose
        public DateTime Time;
        @Expose
        public int State;
    }

    /**
     * Reads the full notification, including the nested Data; unlike NotificationBase.fromJson,
     * the result keeps the charger fields.
     */
    public static HomeChargerNotification fromJson(String json) {
        return JsonUtils.fromJson(json, HomeChargerNotification.class);
    }

    /**
     * Only statuses 11 to 14 post a notification, each with its own text under the shared title.
     * Any other status is logged and nothing is shown.
     */
    public static void notifyFotaStatus(final Context context, final int status) {
        final String content;
        if (FotaNotification == status) {
            content = context.getString(R.string.go_charger_message_fota_available_sub);
        }else if (FotaProgressing == status) {
            content = context.getString(R.string.go_charger_message_fota_progressing);
        } else if (FotaFinished == status) {
            content = context.getString(R.string.go_charger_message_fota_complete);
        } else if (FotaFailed == status){
            content = context.getString(R.string.go_charger_battery_fota_fail_notification);
        } else {
            AppLog.debugTagged("HcLog:", "notifyFotaStatus:unknown: " + status);
            return;
        }

        String tilte = context.getString(R.string.notification_title);

        Utils.showNotificationWithIntent(tilte, content, 8, null, 0, 0);
    }
}
