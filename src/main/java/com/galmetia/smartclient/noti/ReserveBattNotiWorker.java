/*
 * Shows a battery-reservation countdown as an ongoing notification with id 4, refreshed once a
 * second. startCountDownAlarmManager sets an exact elapsed-time alarm that starts this service.
 * Each start reads the stored Reservation, posts the remaining mm:ss, and schedules the next tick
 * while the static mEnableCountDown flag stays true. On expiry it posts an auto-cancelling expired
 * notice, clears the stored reservation and stops the alarm. stopCoundDownAlarmManager and
 * cancelNotification end the loop from outside.
 */
package com.galmetia.smartclient.noti;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.model.Reservation;
import com.galmetia.smartclient.model.AppConfig;

import app.log.AppLog;
import app.monitor.PendingIntentUtil;

@Deprecated
public class ReserveBattNotiWorker extends Service {

    /**
     * Shared by every call in the process, and reset to false if the process restarts. Only
     * onHandleIntent reads it, to decide whether to schedule the next tick.
     */
    private static boolean mEnableCountDown = false;

    public static void cancelNotification(Context context){
        Reservation.fromPref().clearPref();
        stopCoundDownAlarmManager(context);
        NotificationManager notimonsger = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Id 4 is the notification that onHandleIntent posts, so this removes either the countdown
        // or the expired notice.
        notimonsger.cancel(4);
    }

    public static void startCountDownAlarmManager(Context context) {
        AppLog.warn("[ReserveBattWorker] start count down");
        AlarmManager mgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, ReserveBattNotiWorker.class);
        // Request code 0 and the same component make this the same PendingIntent used in
        // stopCoundDownAlarmManager and onHandleIntent. Cancelling there removes this alarm, and
        // rescheduling replaces it.
        PendingIntent pi = PendingIntentUtil.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mEnableCountDown = true;
        // Before KitKat, set is already exact; from KitKat on, set may be deferred, so setExact
        // keeps the one-second tick.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {
            mgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pi);
        }else{
            mgr.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pi);
        }
    }
    public static void stopCoundDownAlarmManager(Context context){
        AppLog.warn("[ReserveBattWorker] cancel count down");
        // Clearing the flag makes an onHandleIntent run that has not yet reached its rescheduling
        // step skip it.
        mEnableCountDown = false;
        AlarmManager mgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, ReserveBattNotiWorker.class);
        PendingIntent pi = PendingIntentUtil.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mgr.cancel(pi);
    }

    protected void onHandleIntent() {
        int remainSeconds, remainM, remainS;
        Reservation rbData = Reservation.fromPref();
        // With no stored reservation the loop ends without touching the notification.
        if(rbData.hasData() == false) {
            stopCoundDownAlarmManager(ReserveBattNotiWorker.this);
            return;
        }

        Resources res = getResources();

        final Notification.Builder b;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later the builder needs a channel id, and the notification
            // appears only if that channel is registered.
            b = new Notification.Builder(this, "galmetia_default_notify");
        } else {
            b = new Notification.Builder(this);
        }
        b.setSmallIcon(R.drawable.notificate_icon_batt);
        b.setWhen(rbData.getReceivedTime());
        b.setContentText(Utils.getLocalizedValue(rbData.getFullAddress()));
        // Sound and vibration play only on a tick that sees isNotified as false; later ticks
        // update silently.
        if(rbData.isNotified() == false) {
            // alert
            b.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            rbData.setIsNotified(true);
        }

        PendingIntent cancelIntent;
        Context appContext = AppConfig.getInstance().getContext();
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(rbData.hasExpired() == false) {
            intent.putExtra("switchPage", 2);
            cancelIntent = PendingIntentUtil.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            b.setContentIntent(cancelIntent);

            remainSeconds = rbData.getRemainingSeconds();
            // For example, 125 seconds gives 2 and 5, shown as 02:05. For a non-negative count,
            // the floor here equals integer division.
            remainM = (int)Math.floor((double)remainSeconds/60);
            remainS = remainSeconds % 60;
            AppLog.warn("[ReserveBattWorker] count down " + remainM + ":" + remainS);
            b.setContentTitle(String.format("%02d:%02d", remainM, remainS));

            Notification note;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                note = b.build();
            } else {
                note = b.getNotification();
            }
            // Ongoing and no-clear flags keep the user from swiping the countdown away.
            note.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            Utils.postNotification(this, 4, note);
        } else {
            // show reserve-time-out
            AppLog.warn("[ReserveBattWorker] count down expired");
            intent.putExtra("dismissNoti", 4);
            cancelIntent = PendingIntentUtil.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            b.setContentIntent(cancelIntent);
            // Stopping here clears mEnableCountDown, so the rescheduling block below does not run
            // after expiry.
            stopCoundDownAlarmManager(this);
            b.setContentTitle(res.getString(R.string.notification_expired));

            Notification note;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                note = b.build();
            } else {
                note = b.getNotification();
            }

            rbData.setIsExpired(true);
            // Cancelling id 4 before posting the expired notice stops cancelNotification from
            // removing that notice. The call also clears the stored reservation, so the next start
            // stops immediately.
            cancelNotification(this);
            // Auto-cancel removes the expired notice when tapped; its intent carries dismissNoti
            // with id 4.
            note.flags |= Notification.FLAG_AUTO_CANCEL;
            Utils.postNotification(this, 4, note);
        }

        // Sets the same one-second alarm as startCountDownAlarmManager, so each run schedules the
        // next.
        if(mEnableCountDown) {
            AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent reserveworker = new Intent(this, ReserveBattNotiWorker.class);
            PendingIntent pi = PendingIntentUtil.getService(this, 0, reserveworker,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {
                mgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pi);
            }else{
                mgr.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pi);
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onHandleIntent();
        // Not sticky, so the system does not restart this service by itself after the process is
        // killed; a later run comes only from a pending alarm.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
