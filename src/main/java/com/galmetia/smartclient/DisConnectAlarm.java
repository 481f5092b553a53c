/*
 * Schedules a single alarm five days ahead that, when it fires, starts the scooter Bluetooth
 * service if the key change has succeeded. setAlarm and cancelAlarm build the broadcast for this
 * receiver with the same target class and request code 0, and onReceive runs when that broadcast
 * arrives.
 */
package com.galmetia.smartclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galmetia.smartclient.btservice.ScooterBTService;
import com.galmetia.smartclient.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.log.AppLog;
import app.monitor.PendingIntentUtil;

public class DisConnectAlarm extends BroadcastReceiver {

    public static void cancelAlarm(Context context) {
        AppLog.debug("[DisConnectAlarm]CancelAlarm+");
        Intent intent = new Intent(context, DisConnectAlarm.class);
        PendingIntent hotelPendIntent = PendingIntentUtil.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(hotelPendIntent);
    }

    public static void setAlarm(Context context) {
        AppLog.debug("[DisConnectAlarm]SetAlarm+");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, DisConnectAlarm.class);
        // FLAG_ONE_SHOT lets this pending intent be used only once.
        PendingIntent pendingIntent = PendingIntentUtil.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR adds 120 hours, which is five days from now; RTC uses wall-clock time and
        // does not wake a sleeping device.
        calendar.add(Calendar.HOUR, 120);
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);

        AppLog.debug("[DisConnectAlarm]SetAlarm-" + new SimpleDateFormat().format(calendar.getTime()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean isChangeKeySuccess = ScooterBTService.isChangeKeySuccess();
            AppLog.debug("[DisConnectAlarm]onReceive+" + " isChangeKeySuccess:" + isChangeKeySuccess);
            if (isChangeKeySuccess) {
                // From Android 8.0 on, a service started from the background has to be started
                // with startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, ScooterBTService.class));
                } else {
                    context.startService(new Intent(context, ScooterBTService.class));
                }
            }
        } catch (Exception e) {
            // Any failure is logged with its stack trace instead of escaping the receiver.
            AppLog.error("[DisConnectAlarm]" + e + "," + Utils.getStackTrace(e));
        }
    }
}
