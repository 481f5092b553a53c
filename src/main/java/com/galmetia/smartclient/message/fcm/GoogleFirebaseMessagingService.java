/*
 * Receives push messages and token refreshes for the app. A message is dropped unless an email is
 * stored and its scooter id matches the default scooter. Otherwise its JSON, taken from the
 * "notification" data key, is dispatched on a numeric type to handlers for reservations, sales, a
 * booked battery being taken, home-charger states, plain and URL push messages, and surveys. On
 * the token side, onNewToken marks the stored token expired and registers the new one through
 * GcmInstanceRegistrar. That flag, together with an app-version comparison, makes
 * ensureGcmRegistered fetch the instance-id token and register it again. All shared state lives in
 * the AppConfig singleton.
 */
package com.galmetia.smartclient.message.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.OnSaleActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.impl.BatteryCard;
import com.galmetia.smartclient.card.impl.HcErrorCard;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.Reservation;
import com.galmetia.smartclient.model.SmartClientContract;
import com.galmetia.smartclient.noti.BookedBatteryIsTakenNotification;
import com.galmetia.smartclient.noti.GcmPushMessageData;
import com.galmetia.smartclient.noti.GcmPushMessageDataEx;
import com.galmetia.smartclient.noti.GcmPushMessageExNotification;
import com.galmetia.smartclient.noti.GcmPushMessageNotification;
import com.galmetia.smartclient.noti.GcmSurveyNotification;
import com.galmetia.smartclient.noti.GcmSurveyNotificationData;
import com.galmetia.smartclient.noti.HomeChargerErrorData;
import com.galmetia.smartclient.noti.HomeChargerFotaData;
import com.galmetia.smartclient.noti.HomeChargerNotification;
import com.galmetia.smartclient.noti.NotificationBase;
import com.galmetia.smartclient.noti.PostOnSaleInfoNotification;
import com.galmetia.smartclient.noti.ReserveBattNotiWorker;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.notify.NotificationData;
import com.galmetia.smartclient.task.WebApiTask2;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import app.log.AppLog;

public class GoogleFirebaseMessagingService extends FirebaseMessagingService implements LifecycleObserver {

    private static final String TAG = "GoFirebaseMessagingServ";

    /**
     * The email check comes before any parsing, and every parse or handling exception is caught
     * and logged at debug level, so a malformed payload ends here silently.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (!AppConfig.getInstance().hasEmail()) {
            AppLog.warnTagged(TAG, "[onMessageReceived]: skip... ");
            return;
        }
        try {
            //remote message values per type are stored in data()
            String gcmMessageData = data.get("notification");

            AppLog.debugTagged(TAG, "[onMessageReceived] data: " + gcmMessageData);

            // A missing "notification" key and an empty string are both treated as "no data".
            if (gcmMessageData == null || gcmMessageData.isEmpty()) {
                AppLog.errorTagged(TAG, "[onMessageReceived] skip (data is null)" + gcmMessageData);
                return;
            }

            // The base object is used only for its type and scooter id; the raw string is passed
            // on so each case can parse it again into its own class.
            NotificationBase gcmNotify = NotificationBase.fromJson(gcmMessageData);

            if (gcmNotify == null) {
                AppLog.errorTagged(TAG, "[onMessageReceived] skip (gcmNotify is null): ");
                return;
            }

            handleGcmNotification(this, gcmNotify, gcmMessageData);
        } catch (Exception e) {
            AppLog.debugTagged(TAG, "[onMessageReceived]: err:" + e + "," + Utils.getStackTrace(e));
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        AppLog.debugTagged(TAG, "NEW_TOKEN received");
        // With no email stored, the new token is neither registered nor marked expired.
        if (!AppConfig.getInstance().hasEmail()) {
            AppLog.warnTagged(TAG, "[onTokenRefresh]: skip... ");
            return;
        }
        // This class never clears the flag, so once it is set, every call to ensureGcmRegistered
        // fetches and registers the token again.
        AppConfig.getInstance().setMarkGcmExpired(true);
        GcmInstanceRegistrar.registerGcm(s);
    }

    /**
     * Example: a stored app version of 41 against a current version code of 42 counts as changed,
     * so the token is fetched and registered again even if the expired flag is clear.
     */
    public static void ensureGcmRegistered() {
        // register again when the app version changed or the token was marked as expired
        if (!isGcmTokenValid()) {
            registerFcmToken();
        }
    }

    /**
     * Valid only when both checks are false. The log prints the two inputs, not the returned
     * result.
     */
    private static boolean isGcmTokenValid() {
        boolean isDbVersionChanged = AppConfig.getInstance().getAppVersion() != Utils.getVersionCode(AppConfig.getInstance().getContext());
        boolean isMarkedAsExpired = AppConfig.getInstance().isMarkGcmExpired();
        AppLog.info("[GoogleFirebaseMessagingService] isGcmTokenValid=" + isDbVersionChanged + "," + isMarkedAsExpired);

        return !isDbVersionChanged && !isMarkedAsExpired;
    }

    /**
     * If the default scooter or its id is null, the resulting exception is caught and the result
     * stays false. A null scooterId also compares unequal, so the message is dropped in both
     * cases.
     */
    private static boolean isCurrentScooterId(UUID scooterId) {

        boolean isCurrentScooterId = false;

        try {

            isCurrentScooterId = AppConfig.getInstance().getDefScooter().getId().equals(scooterId);

        } catch (Exception e) {

            AppLog.debugTagged(TAG, "[handleGcmNotification]: err:" + e);
        }

        return isCurrentScooterId;
    }

    /**
     * Message types with no matching case fall through the switch and do nothing.
     */
    private static void handleGcmNotification(Service s, NotificationBase gcmNotify, String gcmMessageData) {
        final Service mService = s;
        // AppConfig is initialised with the service as context before any getter below reads it.
        AppConfig.getInstance().init(mService);
        int notificationType = gcmNotify.getNotificationType();
        UUID scooterId = gcmNotify.getScooterId();
        AppLog.warnTagged(TAG, "[handleGcmNotification]: " + notificationType + " : " + scooterId);

        if ( !isCurrentScooterId( scooterId )) {

            AppLog.debugTagged(TAG, "[handleGcmNotification]: invalid gcm skip...");

            return;
        }

        switch (notificationType) {
            // A reservation is kept only if it has data, has not expired and all notifications are
            // enabled. Its address is then looked up in the local VM table, it is stamped with the
            // current time, it is saved to prefs, and a countdown alarm is started.
            case 1: {
                Reservation reservation = Reservation.fromJson(gcmMessageData);

                AppLog.warnTagged(TAG, "[GCM] data address: " + (reservation != null ? reservation.getFullAddress() : null) + "," + gcmMessageData);

                if (reservation != null && reservation.hasData() && (!reservation.hasExpired()) && AppConfig.getInstance().isAllNotifications()) {
                    reservation.setAddress(queryVmAddress(mService, reservation.getVMId()));
                    reservation.setReceivedTime(System.currentTimeMillis());
                    reservation.writeToPref();
                    ReserveBattNotiWorker.startCountDownAlarmManager(mService);
                }
                break;
            }

            case 3:
            {
                // The sale URL travels as the "url" extra to OnSaleActivity; the notification uses
                // id 5, a one-shot pending intent and auto-cancel.
                final PostOnSaleInfoNotification resNotification = PostOnSaleInfoNotification.fromJson(gcmMessageData);
                if (resNotification.hasData() && AppConfig.getInstance().isAllNotifications()) {
                    Intent intent = new Intent(mService, OnSaleActivity.class);
                    intent.putExtra("url",resNotification.getData().getUrl());
                    Utils.sendNotification(mService.getResources().getString(R.string.on_sale_noti_title),mService.getResources().getString(R.string.on_sale_noti_message),
                            3, 5 ,intent,PendingIntent.FLAG_ONE_SHOT,Notification.FLAG_AUTO_CANCEL);
                }
                break;
            }

            case 4: {
                BookedBatteryIsTakenNotification bookBatteryIsTakenNotification = BookedBatteryIsTakenNotification.fromJson(gcmMessageData);
                AppLog.warnTagged(TAG, "[GCM] booked battery taken: " + bookBatteryIsTakenNotification.Data.VmId);
                // The comparison uses the reservation saved to prefs by case 1. Only a matching VM
                // id cancels the reservation notification, so a battery taken at a different VM
                // leaves it in place.
                Reservation reservation = Reservation.fromPref();

                if (reservation.hasData() && reservation.getVMId().equals(bookBatteryIsTakenNotification.Data.VmId)) {
                    AppLog.warnTagged(TAG, "[GCM] remvoed noti");
                    ReserveBattNotiWorker.cancelNotification(mService);
                } else {
                    AppLog.warnTagged(TAG, "[GCM] no noti");
                }
                break;
            }

            case 5: {
                final HomeChargerNotification hcNotification = HomeChargerNotification.fromJson(gcmMessageData);
                AppLog.warnTagged(TAG, "[GCM] home charger notification:" + hcNotification.toJson());
                handleHomeChargerNotification(mService, hcNotification, gcmMessageData);
                break;
            }
            // Types 6 and 9 share one handler; each break inside the try leaves the whole switch.
            case 6:
            case 9:
            {
                try {
                    GcmPushMessageNotification gcmPushMessageNotification = GcmPushMessageNotification.fromJson(gcmMessageData);

                    if (gcmPushMessageNotification == null) {
                        AppLog.error("handleGcmNotification  noti is null");
                        break;
                    }

                    GcmPushMessageData pushMessageData = gcmPushMessageNotification.Data;

                    if (pushMessageData == null) {
                        AppLog.error("handleGcmNotification  noti.Data is null");
                        break;
                    }

                    String title = pushMessageData.Title;
                    String msg = pushMessageData.Message;
                    String page = pushMessageData.Page;

                    AppLog.debug("handleGcmNotification title=" + title + ", msg=" + msg + ", page=" + page);

                    // A null or empty title falls back to the app's default notification title.
                    if (title == null || title.length() <= 0) {
                        title = AppConfig.getInstance().getContext().getString(R.string.notification_title);
                    }

                    // Any notification already shown under id 12 is cancelled first, and both
                    // branches below post under id 12, so a new message replaces the previous one.
                    Utils.cancelNotification(12);

                    // Page "MyPlan" opens MainActivity with switchPage 1, and SINGLE_TOP reuses an
                    // instance already on top. Any other page, including none, gets a plain app
                    // notification.
                    if (!TextUtils.isEmpty(page) && TextUtils.equals(page, "MyPlan")) {
                        Intent intent = new Intent(mService, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("switchPage", 1);

                        Utils.sendNotification(title, msg, 3, 12, intent, PendingIntent.FLAG_ONE_SHOT, Notification.FLAG_AUTO_CANCEL);

                    } else {
                        Utils.showAppNotification(title, msg, 12);
                    }

                } catch (Exception e)
                {
                    AppLog.error("handleGcmNotification:"+ e+"," + Utils.getStackTrace(e));
                }

                break;
            }
            case 7: {
                try {
                    GcmPushMessageExNotification gcmPushMessageNotification = GcmPushMessageExNotification.fromJson(gcmMessageData);
                    if (gcmPushMessageNotification == null) {
                        AppLog.error("GcmPushMessageExNotification  noti is null");
                        break;

                    }
                    GcmPushMessageDataEx pushMessageData = gcmPushMessageNotification.Data;
                    if (pushMessageData == null) {
                        AppLog.error("GcmPushMessageExNotification  noti.Data is null");
                        break;
                    }
                    String title = pushMessageData.Title;
                    String msg = pushMessageData.Message;
                    String url = pushMessageData.Url;
                    String trackUrl = pushMessageData.TrackUrl;
                    AppLog.debug("GcmPushMessageExNotification title=" + title + ", msg=" + msg + ", url=" + url + ", trackUrl=" + trackUrl);
                    if (title == null || title.length() <= 0) {
                        title = AppConfig.getInstance().getContext().getString(R.string.notification_title);
                    }
                    // Same replace-then-post pattern as types 6 and 9, under id 13; url and
                    // trackUrl are passed through the builder without checks here.
                    Utils.cancelNotification(13);

                    Utils.showNotificationWithUrl(NotificationData.builder()
                            .setTitle(title)
                            .setUrl(url)
                            .setTrackUrl(trackUrl)
                            .setMessage(msg)
                            .build(), 13);
                } catch (Exception e) {

                    AppLog.error("handleGcmNotification:"+ e+"," + Utils.getStackTrace(e));
                }

                break;
            }
            case 8: {
                try {
                    GcmSurveyNotification gcmSurveyNotification = GcmSurveyNotification.fromJson(gcmMessageData);
                    if (gcmSurveyNotification == null) {
                        AppLog.error("GcmSurveyNotification:skip(noti is null)");
                        break;

                    }
                    GcmSurveyNotificationData surveyNotificationData = gcmSurveyNotification.Data;
                    if (surveyNotificationData == null) {
                        AppLog.error("GcmSurveyNotification:skip (noti.Data is null_");
                        break;
                    }

                    // A survey needs a hash, a title and a message. If any is empty, the message
                    // is skipped before the hash list is touched.
                    if (TextUtils.isEmpty(surveyNotificationData.SurveyHash)) {
                        AppLog.error("GcmSurveyNotification:skip (SurveyHash is null)"+ gcmSurveyNotification.Data.SurveyHash);
                        break;
                    }

                    if (TextUtils.isEmpty(gcmSurveyNotification.Data.Title)) {
                        AppLog.error("GcmSurveyNotification:skip (Title is null)"+ gcmSurveyNotification.Data.Title);
                        break;
                    }

                    if (TextUtils.isEmpty(gcmSurveyNotification.Data.Message)) {
                        AppLog.error("GcmSurveyNotification:skip (Message is null)"+ gcmSurveyNotification.Data.Message);
                        break;
                    }

                    // The stored list is copied and the new hash is appended only if absent, so
                    // entries never repeat. Example: stored ["a","b"] with new "b" stays
                    // ["a","b"], while new "c" gives ["a","b","c"]. The list is written back in
                    // both cases, and the notification is shown even when the hash was already
                    // known.
                    String newSurveyHash = gcmSurveyNotification.Data.SurveyHash;
                    String[] surveyHashList = AppConfig.getInstance().getSurveyHashList();
                    ArrayList<String> surveyHashArrayList = new ArrayList<>();
                    boolean isContainHashInSurveyList = false;

                    if ( surveyHashList != null ) {
                        for (String hash : surveyHashList) {
                            if (newSurveyHash.equals(hash)) {
                                isContainHashInSurveyList = true;
                            }
                            surveyHashArrayList.add(hash);
                        }
                    }

                    if(!isContainHashInSurveyList){
                        surveyHashArrayList.add(newSurveyHash);
                    }
                    surveyHashList = surveyHashArrayList.toArray( new String[surveyHashArrayList.size()]);
                    AppConfig.getInstance().setSurveyHashList(surveyHashList);

                    // The notification id comes from the hash string's hashCode, so the same
                    // survey replaces its own notification while different hashes get separate
                    // ones. FLAG_CANCEL_CURRENT rebuilds the pending intent so its extras are
                    // current.
                    final int DEF_ID = gcmSurveyNotification.Data.SurveyHash.hashCode();
                    Intent intent = new Intent(mService, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("survey_hash", gcmSurveyNotification.Data.SurveyHash);
                    // Custom variables are passed as their JSON text.
                    JsonElement customVali = gcmSurveyNotification.Data.CustomVariables;

                    if (customVali != null) {
                        intent.putExtra("survey_custom_variables", customVali.toString());
                    }
                    Utils.showNotificationWithIntent(gcmSurveyNotification.Data.Title,gcmSurveyNotification.Data.Message, DEF_ID,intent,PendingIntent.FLAG_CANCEL_CURRENT, 16);
                    AppLog.debug("GcmSurveyNotification " + DEF_ID);
                } catch (Exception e) {
                    AppLog.error("handleGcmNotification:"+ e+"," + Utils.getStackTrace(e));
                }
                break;
            }
        }
    }

    /**
     * The state is read by parsing the raw payload again. States 21–24 are mapped to a user error
     * code, which is shown both as a notification and on the error card, while 20 shows only a
     * notification with code -1. State 25 dismisses all errors. States 1 and 3 notify only when
     * the app is not resumed; 3 also closes the error card, hides battery status and disables FOTA
     * requests. States 11–14 show a FOTA notification, and every one except 12 sets the FOTA
     * request enabled only for 11.
     */
    private static void handleHomeChargerNotification(Context context, HomeChargerNotification hcNotification, String fcmMessageData) {
        try {
            // The debug override is switched on for every home-charger message, before any state
            // check.
            AppConfig.getInstance().setDebugOverride(true);
            int state = HomeChargerNotification.fromJson(fcmMessageData).Data.State;
            boolean isResumeState = AppConfig.getInstance().isResumeState();
            AppLog.debugTagged(TAG, "GCM:HcNotification:AppResume: " + isResumeState + ":" + state);
            if (20 == state || 21 == state
                    || 22 == state || 23 == state
                    || 24 == state)  {

                if (20 == state) {
                    HcErrorCard.showNotification(context, (byte)-1);
                } else {
                    byte errorCode = HomeChargerErrorData.getUserErrorTypeFromNotificationId(state); //map the notification state to error code
                    HcErrorCard.showNotification(context, errorCode);
                    HcErrorCard.showHcUserError(errorCode);
                }

            } else if (25 == state) {    //dismiss all errors
                HomeChargerErrorData.dismissAllError(null);
            } else if (1 == state) {
                if (!isResumeState) {
                    BatteryCard.showBattNotification(context, state);
                }
            } else if (3 == state) {
                if (!isResumeState) {
                    BatteryCard.showBattNotification(context, state);
                }
                // hc error card should be closed
                HomeChargerErrorData.dismissHcErrorOnly(null);
                AppConfig.getInstance().setShowBatteryStatus(false);
                HomeChargerFotaData.enableHomeChargerFotaRequest(false, state);
            } else if (11 == state
                    || 12 == state
                    || 13 == state
                    || 14 == state) {
                // show the fota notification
                HomeChargerNotification.notifyFotaStatus(context, state);

                if (12 != state) {
                    HomeChargerFotaData.enableHomeChargerFotaRequest(11 == state, state);
                }
            }

            // The raw payload is stored for every state, including unmatched ones, but only when
            // nothing above has thrown.
            AppConfig.getInstance().setHomeChargerNotification(fcmMessageData);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * The token arrives asynchronously in the completion listener. A failed task or a null result
     * is logged and dropped with no retry; otherwise the token is registered the same way
     * onNewToken does it.
     */
    public static void registerFcmToken() {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful() || task.getResult() == null) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();
                    AppLog.info("[GoogleFirebaseMessagingService] register,thd=" + Thread.currentThread().getId());

                    GcmInstanceRegistrar.registerGcm(token);
                });
    }

    public static void unregisterFcmToken() {
        GcmInstanceRegistrar.unregisterGcm();
    }

    public static void unregisterFcmTokenWithListener(WebApiTask2.Callback callback) {
        GcmInstanceRegistrar.unregisterGcmWithCallback(callback);
    }

    /**
     * A single projected column, so index 0 in queryVmAddress is always Address.
     */
    private static final String[] ADDRESS_COLUMNS = new String[]{
            "Address"
    };

    /**
     * Returns "" when the id is null, when no row matches or when the query throws; otherwise it
     * returns the first row's address. UUID.toString() yields only hex digits and hyphens, so the
     * quoted selection literal stays well formed.
     */
    private static String queryVmAddress(Context context, UUID vmId) {

        if ( vmId == null )
        {
            AppLog.warnTagged(TAG, "[GCM] no vm id");
            return "";
        }

        Cursor cursor = null;
        try {

            cursor = context.getContentResolver().query(SmartClientContract.VmContract.VM_URI,
                    ADDRESS_COLUMNS,
                    "VMID ='" + vmId.toString() + "'", null,
                    null);

            if (cursor != null && cursor.moveToNext()) {
                AppLog.debugTagged(TAG, "[GCM] get vm address=. " + cursor.getString(0));
                String address = cursor.getString(0);
                // The success path closes the cursor itself before returning; every other path
                // reaches the close below.
                cursor.close();
                return address;
            }

        } catch (Exception e) {

            AppLog.warnTagged(TAG, "[GCM] get vm address fail. " + e);
        }

        // Closes the cursor on the no-row and exception paths; it may still be null if the query
        // threw or returned nothing.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        AppLog.debugTagged(TAG, "[GCM] get vm address is empty");
        return "";
    }

    /**
     * Runs on ON_RESUME of whatever lifecycle this object observes, prompting Google Play services
     * to be made available on the main activity that AppConfig holds.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void makeGooglePlayServicesAvailable() {

        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(AppConfig.getInstance().getMainActivity());
    }
}
