/*
 * Wraps the system NotificationManager behind a lazily created singleton and offers static checks
 * of notification state. initChannels must run before show, because it fetches the manager that
 * show uses. On Android 8.0 and later it also registers two channels with default importance. The
 * static checks query the system directly and return false on any exception.
 */
package com.galmetia.smartclient.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationManagerCompat;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

public class NotificationHelper {
    protected NotificationManager notificationManager;
    protected NotificationChannel channel;
    private static NotificationHelper instance;

    /**
     * Created on the first call without locking; later calls return the same instance.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) instance = new NotificationHelper();
        return instance;
    }

    public static boolean isChannelEnabled(Context context, String channelId){
        boolean re = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // On Android 8.0 and later, a null or empty id is treated as disabled without
                // asking the system.
                if (channelId == null || channelId.length() <= 0)
                {
                    re = false;
                    AppLog.debug("[BTService]isNotificationChannelEnabled:o:" + re + ":" + channelId);
                }
                else {
                    NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // getNotificationChannel returns null for an id that was never created; the
                    // call on the next line then throws, the exception is caught and false is
                    // returned.
                    NotificationChannel ch = m.getNotificationChannel(channelId);
                    int i = ch.getImportance();
                    // Any importance above IMPORTANCE_NONE counts as enabled.
                    re = i != NotificationManager.IMPORTANCE_NONE; // IMPORTANCE_DEFAULT=3, IMPORTANCE_NONE=0
                    AppLog.debug("[BTService]isNotificationChannelEnabled:o:" + re + "," + i + "," + channelId);
                }
            } else {
                // Before Android 8.0 there are no channels, so the app-wide notification switch is
                // used and channelId is ignored.
                re = NotificationManagerCompat.from(context).areNotificationsEnabled();
                AppLog.debug("[BTService]isNotificationChannelEnabled:o:" + re);
            }
        }
        catch (Exception ex)
        {
            AppLog.error("[BTService]showNotify():" + ex + "," + Utils.getStackTrace(ex));
        }
        return re;
    }

    public static boolean isNotificationVisible(Context context, int notificationId){
        boolean re = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                StatusBarNotification[] all = m.getActiveNotifications();
                boolean find = false;
                // Matches on id only, ignoring tag, and scans only this app's active
                // notifications.
                for (StatusBarNotification n : all) {
                    if (n.getId() == notificationId)
                        find = true;
                }
                re = find;
                AppLog.debug("[BTService]isNotificationVisible:" + re);
            } else {
                // Active notifications cannot be queried below API 23, so the answer is always
                // false there.
                re = false;
                AppLog.debug("[BTService]isNotificationVisible:" + re + "(sdk less than 23)");
            }
        }
        catch (Exception ex)
        {
            AppLog.error("isNotificationVisible:ex:" + ex + "," + Utils.getStackTrace(ex));
        }
        return re;
    }

    public void initChannels(Context context) {
        try {
            if (notificationManager == null) {
                notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            // The channel field guards creation so it runs once per helper; below Android 8.0
            // channel stays null and this block does nothing on each call.
            if (channel == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String ch = context.getString(R.string.android_notification_channel_general);
                    channel = new NotificationChannel("galmetia_default_notify", ch, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);

                    ch = context.getString(R.string.android_notification_channel_foreground);
                    // The second channel is registered with the system but not kept in a field.
                    NotificationChannel decoy = new NotificationChannel("galmetia_default_service_notify", ch, NotificationManager.IMPORTANCE_DEFAULT);
                    decoy.setDescription(context.getString(R.string.android_notification_channel_foreground_note));
                    notificationManager.createNotificationChannel(decoy);
                }
            }
        }
        catch (Exception ex)
        {
            AppLog.error("NotifyMgr:initNotifyMgr: " + ex + "," + Utils.getStackTrace(ex));
        }
    }

    public void show(int id, Notification notification) {
        try {
            // If initChannels was never called the manager is null; the resulting exception is
            // logged and the notification is not shown.
            notificationManager.notify(id, notification);
        }
        catch (Exception ex)
        {
            AppLog.error("showNotify():" + ex + "," + Utils.getStackTrace(ex));
        }
    }
}
