/*
 * Drives a home-screen widget that shows the scooter's keyless-control state and turns button taps
 * into lock, unlock, trunk and security-boost commands. getBLEView picks a layout from Bluetooth
 * state, pairing, feature support and a connection-status code, and wires each button to a
 * PendingIntent that broadcasts back to this provider with one of the INTENT_ACTION_ strings.
 * onReceive either re-renders the widget for a security-boost status broadcast or handles a tap:
 * trunk and unlock run at once, while lock and security boost are held for one second on a
 * main-looper handler so a quick second tap can be flagged as a repeat press. Throttle and
 * repeat-press state live in static fields so they persist across receiver instances.
 */
package com.galmetia.smartclient;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.galmetia.smartclient.btservice.BtBleManager;
import com.galmetia.smartclient.btservice.FotaManager;
import com.galmetia.smartclient.btservice.ScooterBTService;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.settings.SettingsPage2;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.HandlebarLockSource;
import com.galmetia.smartclient.analytics.LockSource;
import com.galmetia.smartclient.webapi.model.ScooterData;

import app.log.AppLog;
import app.monitor.PendingIntentUtil;

import org.joda.time.DateTime;

public class BleWidgetProvider extends AppWidgetProvider {
    /**
     * Time of the last command accepted by allowCommand, in epoch milliseconds; also the reference
     * for the one-second repeat-press window in onReceive.
     */
    private static long lastActionTime = 0;
    /**
     * Action whose delayed message is outstanding, or empty when none; handleMessage does nothing
     * while this is empty.
     */
    private static String pendingAction = "";
    /**
     * Set when a second lock or security-boost tap arrives within one second of the first;
     * handleMessage reads it to choose the handlebar-lock variant.
     */
    private static boolean isRepeatPress = false;

    /**
     * Returns false when no disconnect time was ever stored (0); otherwise true once the stored
     * disconnect time lies more than five days in the past. Example: disconnect at noon on day 1,
     * now noon on day 7; now minus five days is noon on day 2, which is after day 1, so true.
     */
    public static boolean isKeylessDeactivated() {
        long lastDisconnTime = AppConfig.getInstance().getBtBleDisconnectTime();
        if (lastDisconnTime == 0) {
            return false;
        } else {
            long nowTime = System.currentTimeMillis();
            DateTime dt_bttime = new DateTime(lastDisconnTime);
            DateTime dt_now = new DateTime(nowTime).minusDays(5);

            return dt_now.isAfter(dt_bttime);
        }
    }

    private static boolean allowCommand(String msg) {
        long nowTime = System.currentTimeMillis();
        // Math.abs makes a clock that moved backwards count the same as one that moved forwards.
        // Example: last accepted at 10000, tap at 11500 gives 1500, below 3000, so it is rejected
        // and lastActionTime stays 10000 until a tap at 13000 or later.
        long ct = Math.abs(nowTime - lastActionTime);
        if (ct < 3000) {
            AppLog.warn(msg + " cmdtime:" + lastActionTime + "," + (nowTime - lastActionTime) + "," + ct);
            return false;
        }
        // Only accepted commands move the window, so rapid rejected taps do not keep extending the
        // lockout.
        lastActionTime = nowTime;
        return true;
    }

    /**
     * With direct BLE pairing, defers to BtBleManager.isPaired; otherwise checks the default
     * scooter: none stored gives false, a stored pair id that differs from the locally generated
     * one gives false (a null pair id skips that check), and only then asks whether the scooter's
     * Bluetooth MAC is paired.
     */
    public static boolean isPairedCalledByWidget() {
        boolean isPaired = false;
        if (AppConfig.getInstance().isDirectBlePairing()) {
            isPaired = BtBleManager.isPaired();
        } else {
            ScooterData sd = AppConfig.getInstance().getDefScooter();

            if (sd == null) {
                AppLog.warn("[Widget] isPairedCalledByWidget: sd is null");
                return isPaired;
            }
            String utilid = Utils.generatePairId();
            String defsisid = sd.getPairId();
            if (defsisid != null && !defsisid.equals(utilid)) {
                AppLog.warn("[Widget] pair id is different. UtilGen=" + utilid + ", DefSc=" + defsisid);
                return false;
            }
            isPaired = BtBleManager.isPairedWith(sd.getBtMac());
            AppLog.debug("[Widget] isPairedCalledByWidget" + " id:" + isPaired);

        }
        return isPaired;
    }

    /**
     * Chooses the on or off selector for the security-boost button from the current locked flag.
     */
    private static void setSecurityBoostIcon(RemoteViews views) {
        if (!AppConfig.getInstance().isSecurityBoostLocked()) {
            views.setImageViewResource(R.id.bt_security_boost, R.drawable.security_boost_off_selector);
        } else {
            views.setImageViewResource(R.id.bt_security_boost, R.drawable.security_boost_on_selector);
        }
    }

    /**
     * Checks run in a fixed order and the first failing one decides the layout: Bluetooth off,
     * then not paired, both giving the disconnected layout whose tap opens MainActivity; then key
     * fob present without keyless support in the feature bin, then a known ECU version without
     * Bluetooth support, both giving the not-supported message. Only after these does btstatus
     * choose: the debug text names 0 as none and 2 as BLE locked, and every other value uses the
     * unlocked layout.
     */
    protected static RemoteViews getBLEView(Context context, int btstatus) {
        if (!ScooterBTService.isBtEnabled()) {
            AppLog.debug("getBLEView: isBtEnable= false show iq disconect");
            RemoteViews disabled_views = new RemoteViews(context.getPackageName(), R.layout.wdg_ble_disable_iq_disconnect);
            Intent iq_immersive = new Intent(AppConfig.getInstance().getContext(), MainActivity.class);
            // FLAG_ACTIVITY_SINGLE_TOP reuses MainActivity if it is already on top instead of
            // stacking a new copy.
            iq_immersive.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            disabled_views.setOnClickPendingIntent(R.id.ble_main_discon, PendingIntentUtil.getActivity(AppConfig.getInstance().getContext(), 0, iq_immersive, PendingIntent.FLAG_UPDATE_CURRENT));
            return disabled_views;
        }

        if (!isPairedCalledByWidget()) {
            AppLog.debug("getBLEView: isBTPairing= false show iq disconect");
            RemoteViews disabled_views = new RemoteViews(context.getPackageName(), R.layout.wdg_ble_disable_iq_disconnect);
            Intent iq_immersive = new Intent(AppConfig.getInstance().getContext(), MainActivity.class);
            iq_immersive.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            disabled_views.setOnClickPendingIntent(R.id.ble_main_discon, PendingIntentUtil.getActivity(AppConfig.getInstance().getContext(), 0, iq_immersive, PendingIntent.FLAG_UPDATE_CURRENT));
            return disabled_views;
        }

        // feature 15 is the key fob
        final boolean isKeyFob = CustomizeMgr.getInstance().isFeatureEnabled(15);
        if (!SettingsPage2.isFeatureBinKeylessSupported() && (true == isKeyFob)) {
            AppLog.debug("getBLEView:Upgrade your Voltiq to have keyless control(FeatureBin)");
            RemoteViews disabled_views = new RemoteViews(context.getPackageName(), R.layout.wdg_ble_disable_error_message);
            disabled_views.setTextViewText(R.id.err_msg, context.getResources().getString(R.string.watch_label_message_not_support));
            return disabled_views;
        }

        if ((true == SettingsPage2.isEcuVersionAvailable()) && (!SettingsPage2.isEcuBtSupported())) {
            AppLog.debug("getBLEView:Upgrade your Voltiq to have keyless control(EcuBT)");
            RemoteViews disabled_views = new RemoteViews(context.getPackageName(), R.layout.wdg_ble_disable_error_message);
            disabled_views.setTextViewText(R.id.err_msg, context.getResources().getString(R.string.watch_label_message_not_support));
            return disabled_views;
        }

        if (btstatus == 0) {
            AppLog.debug("getBLEView:" + "VAL_CONN_NON" + "=" + btstatus + ", sb_setted=" + AppConfig.getInstance().isSecurityBoostSetted() + ", sb_locked=" + AppConfig.getInstance().isSecurityBoostLocked());

            // A missing firmware version counts as old, so the five-day keyless expiry applies to
            // it.
            final boolean isOldSM = (AppConfig.getInstance().getScooterFwVersion() != null) ? !AppConfig.getInstance().getScooterFwVersion().isEqualOrLargerThanMR3_1() : true;

            if (isOldSM && isKeylessDeactivated()) {
                AppLog.debug("getBLEView:For security, Keyless Control deactivates after 5 days");
                // Unlike the other error cases, no err_msg text is set here.
                return new RemoteViews(context.getPackageName(), R.layout.wdg_ble_disable_error_message);
            }

            RemoteViews views = null;

            views = new RemoteViews(context.getPackageName(), R.layout.wdg_ble_disable_iq_disconnect);
            Intent iq_immersive = new Intent(AppConfig.getInstance().getContext(), MainActivity.class);
            iq_immersive.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            views.setOnClickPendingIntent(R.id.ble_main_discon, PendingIntentUtil.getActivity(AppConfig.getInstance().getContext(), 0, iq_immersive, PendingIntent.FLAG_UPDATE_CURRENT));
            return views;
        } else if (btstatus == 2) {
            AppLog.debug("getBLEView:" + "VAL_CONN_BLE_LOCKED" + "=" + btstatus + ", sb_setted=" + AppConfig.getInstance().isSecurityBoostSetted() + ", sb_locked=" + AppConfig.getInstance().isSecurityBoostLocked());

            // Without the key-fob feature a locked scooter gets no widget controls, only the
            // disconnected layout.
            if (!CustomizeMgr.getInstance().isFeatureEnabled(15)) {
                AppLog.debug("getBLEView: KEY_FOB= false, show iq disconect");

                RemoteViews views = null;

                views = new RemoteViews(context.getPackageName(), R.layout.wdg_ble_disable_iq_disconnect);
                Intent iq_immersive = new Intent(AppConfig.getInstance().getContext(), MainActivity.class);
                iq_immersive.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                views.setOnClickPendingIntent(R.id.ble_main_discon, PendingIntentUtil.getActivity(AppConfig.getInstance().getContext(), 0, iq_immersive, PendingIntent.FLAG_UPDATE_CURRENT));
                return views;
            }
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wdg_ble_enable_lock);
            // When security boost is configured and engaged, the lock button shows the boost icon
            // and background and a tap sends the security-boost action; otherwise it shows the
            // lock icon and a tap sends unlock.
            if (AppConfig.getInstance().isSecurityBoostSetted()) {
                if (AppConfig.getInstance().isSecurityBoostLocked()) {
                    views.setImageViewResource(R.id.btlock, R.drawable.security_boost_on_selector);
                    views.setInt(R.id.lock_unlock_group, "setBackgroundResource", R.drawable.lock_unlock_security_boost_bk);
                    views.setOnClickPendingIntent(R.id.lock_unlock_group, buildActionIntent(context, INTENT_ACTION_SECURITYBOOST));
                } else {
                    views.setImageViewResource(R.id.btlock, R.drawable.lock_selector);
                    views.setOnClickPendingIntent(R.id.lock_unlock_group, buildActionIntent(context, INTENT_ACTION_BLEUNLOCK));
                }

                views.setOnClickPendingIntent(R.id.trunk_group, buildActionIntent(context, INTENT_ACTION_BLEOPENTRUNK));

                if (!CustomizeMgr.getInstance().isFeatureEnabled(15)) {
                    views.setViewVisibility(R.id.bttrunk, View.GONE);
                } else {
                    views.setViewVisibility(R.id.trunk_group, View.VISIBLE);
                }
            } else {
                // Without security boost configured, the lock and trunk buttons get their tap
                // handlers and keep the layout's own visibility.
                views.setOnClickPendingIntent(R.id.lock_unlock_group, buildActionIntent(context, INTENT_ACTION_BLEUNLOCK));
                views.setOnClickPendingIntent(R.id.trunk_group, buildActionIntent(context, INTENT_ACTION_BLEOPENTRUNK));
            }

            return views;
        } else {
            AppLog.debug("getBLEView: " + "btstatus=" + btstatus + "(NON=0,CONN_BT=1,BLE_LOCKED=2,BLE_UNLOCKED=3,CONN_BOTH=4), sb_setted=" + AppConfig.getInstance().isSecurityBoostSetted() + ", sb_locked=" + AppConfig.getInstance().isSecurityBoostLocked() + ", key_fob=" + CustomizeMgr.getInstance().isFeatureEnabled(15));

            // All three buttons are wired first and the rules below hide what does not apply.
            // Example: boost configured and engaged with the key fob enabled shows the boost and
            // trunk buttons but hides lock/unlock.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wdg_ble_enable_unlock);
            views.setOnClickPendingIntent(R.id.truck_group, buildActionIntent(context, INTENT_ACTION_BLEOPENTRUNK));
            views.setOnClickPendingIntent(R.id.lock_unlock_group, buildActionIntent(context, INTENT_ACTION_BLELOCK));
            views.setOnClickPendingIntent(R.id.security_boost_group, buildActionIntent(context, INTENT_ACTION_SECURITYBOOST));

            if (AppConfig.getInstance().isSecurityBoostSetted()) {
                views.setViewVisibility(R.id.security_boost_group, View.VISIBLE);

                setSecurityBoostIcon(views);

                // While boost is engaged only the boost button controls locking, so the plain lock
                // button is hidden.
                if (AppConfig.getInstance().isSecurityBoostLocked()) {
                    views.setViewVisibility(R.id.lock_unlock_group, View.GONE);
                } else {
                    views.setViewVisibility(R.id.lock_unlock_group, View.VISIBLE);
                }

                if (!CustomizeMgr.getInstance().isFeatureEnabled(15)) {
                    views.setViewVisibility(R.id.truck_group, View.GONE);
                    views.setViewVisibility(R.id.lock_unlock_group, View.GONE);
                }
            } else {
                views.setViewVisibility(R.id.security_boost_group, View.GONE);

                // With boost not configured and no key fob, the unlocked layout is replaced by an
                // error message.
                if (!CustomizeMgr.getInstance().isFeatureEnabled(15)) {
                    AppLog.debug("getBLEView: KEY_FOB= false, show iq disconect (even unlock connected)");

                    views = new RemoteViews(context.getPackageName(), R.layout.wdg_ble_disable_error_message);
                    views.setTextViewText(R.id.err_msg, context.getResources().getString(R.string.today_bx2_do_not_support_keyless_msg));
                    return views;
                }
            }

            return views;
        }
    }

    /**
     * Actions carried by the widget's PendingIntents and matched in onReceive; because intents are
     * compared by action, each one yields its own PendingIntent even with the same request code.
     */
    protected static final String INTENT_ACTION_BLEOPENTRUNK = "bleopentrunk";
    protected static final String INTENT_ACTION_BLEUNLOCK = "bleunlock";
    protected static final String INTENT_ACTION_BLELOCK = "blelock";
    protected static final String INTENT_ACTION_SECURITYBOOST = "securityboost";

    /**
     * Builds an explicit broadcast back to this provider with request code 0 and no flags, so the
     * action string alone tells the buttons' PendingIntents apart.
     */
    protected static PendingIntent buildActionIntent(Context context, String action) {
        Intent intentLeft = new Intent(context, BleWidgetProvider.class);
        intentLeft.setAction(action);
        return PendingIntentUtil.getBroadcast(context, 0, intentLeft, 0);
    }

    /**
     * Bound to the main looper so delayed lock and security-boost messages are delivered after
     * onReceive has returned.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper(), this::handleMessage);

    /**
     * Runs one second after an accepted lock or security-boost tap. Message 1003 starts the
     * security-boost service and 1001 calls startUnlockService, each given isRepeatPress;
     * analytics log a handlebar lock for a repeat and a plain lock otherwise. Clearing
     * pendingAction and isRepeatPress afterwards ends the cycle.
     */
    private boolean handleMessage(Message msg) {
        try {
            AppLog.debug("BleWidget handleMessage:" + msg.what + "," + isRepeatPress + "," + pendingAction + "," + this);
            // Does nothing if pendingAction is empty when the message arrives.
            if (pendingAction.length() == 0) {
                AppLog.debug("BleWidget handleMessage: skip (preAction is 0)");
                return false;
            }
            switch (msg.what) {
                case 1003:
                    if (isRepeatPress) {
                        AnalyticsLogger.logHandlebarLock(HandlebarLockSource.WIDGET_SECURITY_BOOST);
                    } else {
                        AnalyticsLogger.logLock(LockSource.WIDGET_SECURITY_BOOST);
                    }

                    TrackHelper.logTrackEvent("appnotification_remote_control", "security_boost");
                    ScooterServiceBinder.startSecurityBoostService(AppConfig.getInstance().getContext(), isRepeatPress);
                    break;
                case 1001:
                    if (isRepeatPress) {
                        AnalyticsLogger.logHandlebarLock(HandlebarLockSource.WIDGET);
                    } else {
                        AnalyticsLogger.logLock(LockSource.WIDGET);
                    }

                    TrackHelper.logTrackEvent("appnotification_remote_control", "lock");
                    ScooterServiceBinder.startUnlockService(AppConfig.getInstance().getContext(), isRepeatPress);
                    break;
            }

            pendingAction = "";
            isRepeatPress = false;
        } catch (Exception ee) {
            AppLog.error("handleMessage" + ":" + ee + "," + Utils.getStackTraceString(ee));
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches standard widget broadcasts such as updates to onUpdate before
        // the custom actions below are checked.
        super.onReceive(context, intent);

        if (intent == null || context == null) {
            AppLog.warn("BleWidgetProvider onReceive is null" + intent + "," + context);
            return;
        }

        // A status broadcast only re-renders the widget; the securityboost_status extra is read
        // for logging and does not affect the layout.
        if ("com.galmetia.smartclient.securityboost.status".equals(intent.getAction())) {
            int nSBStatus = -1;
            // Defaults to 1 and keeps that value in the AHMS branch below, which lands in
            // getBLEView's unlocked layout.
            int nBTStatus = 1;

            int nEngineState = -1;
            int bIsAX = -1;

            nSBStatus = intent.getIntExtra("securityboost_status", -1);
            nEngineState = FotaManager.getInstance().getEngineStatus();

            // With the service bound its connection status is used directly; otherwise a status is
            // inferred from the engine state. Example: no service, engine state 1, not AHMS gives
            // 3; engine state 2 gives 2, the locked layout; any state outside 0 to 2 gives 0.
            boolean bIsNull = ScooterServiceBinder.getInstance().isServiceNull();
            if (!bIsNull) {
                nBTStatus = ScooterServiceBinder.getInstance().getBtBleConnectStatus();
            } else {
                if (nEngineState == 2) {
                    nBTStatus = 2;
                } else {
                    if ((nEngineState == 0) || (nEngineState == 1)) {
                        boolean bAHMS = CustomizeMgr.getInstance().isAhms();
                        if (bAHMS) {
                            bIsAX = 1;
                        } else {
                            nBTStatus = 3;
                        }
                    } else {
                        nBTStatus = 0;
                    }
                }
            }

            AppLog.debug("BleWidgetProvider: SecuBost onReceive=" + intent.getAction() + ", sb_status=" + nSBStatus + ", bIsNull=" + bIsNull + ", bt_status=" + nBTStatus + ", engine_state=" + nEngineState + ", isAX=" + bIsAX + ", SBSetted=" + AppConfig.getInstance().isSecurityBoostSetted() + ", SBLocked=" + AppConfig.getInstance().isSecurityBoostLocked());

            BleWidgetProvider.updateWidget(context, nBTStatus);
        } else {
            AppLog.debug("BleWidgetProvider onReceive:" + intent.getAction());
            // Trunk and unlock act immediately once past the throttle and clear any pending lock
            // state.
            if (INTENT_ACTION_BLEOPENTRUNK.equals(intent.getAction())) {
                if (!allowCommand("OPENTRUNK")) return;

                TrackHelper.logTrackEvent("appnotification_remote_control", "open_truck");
                ScooterServiceBinder.startOpenTrunkService(context, false);

                pendingAction = "";
                isRepeatPress = false;
            } else if (INTENT_ACTION_BLEUNLOCK.equals(intent.getAction())) {
                if (!allowCommand("UN/LOCK")) return;

                // The unlock is attributed to security boost only when boost is both configured
                // and engaged.
                if (AppConfig.getInstance().isSecurityBoostSetted() && AppConfig.getInstance().isSecurityBoostLocked()) {
                    AnalyticsLogger.logUnlock(LockSource.WIDGET_SECURITY_BOOST);
                    TrackHelper.logTrackEvent("appnotification_remote_control", "security_boost");
                } else {
                    AnalyticsLogger.logUnlock(LockSource.WIDGET);
                }

                TrackHelper.logTrackEvent("appnotification_remote_control", "unlock");
                ScooterServiceBinder.startUnlockService(context, false);

                pendingAction = "";
                isRepeatPress = false;
            } else if (INTENT_ACTION_BLELOCK.equals(intent.getAction())) {

                // A second lock tap within one second of the last accepted one marks a repeat.
                // allowCommand then rejects this tap (under 3000 ms), so the earlier delayed
                // message still runs, now with isRepeatPress true.
                if (pendingAction.equals(INTENT_ACTION_BLELOCK)) {
                    if (System.currentTimeMillis() - lastActionTime < 1000) {
                        isRepeatPress = true;
                    }
                } else {
                    AppLog.debug("BleWidgetProvider onReceive: action dif=" + pendingAction + "," + INTENT_ACTION_BLELOCK + "," + this);
                }

                // An accepted tap queues its message one second out and resets isRepeatPress, so
                // only a later tap can set it.
                if (!allowCommand("UN/LOCK")) return;

                messageHandler.sendEmptyMessageDelayed(1001, 1000);
                pendingAction = INTENT_ACTION_BLELOCK;
                isRepeatPress = false;
            } else if (INTENT_ACTION_SECURITYBOOST.equals(intent.getAction())) {

                // Same double-tap detection as for lock, feeding message 1003.
                if (pendingAction.equals(INTENT_ACTION_SECURITYBOOST)) {
                    if (System.currentTimeMillis() - lastActionTime < 1000) {
                        isRepeatPress = true;
                    }
                } else {
                    AppLog.debug("BleWidgetProvider onReceive: action dif=" + pendingAction + "," + INTENT_ACTION_SECURITYBOOST + "," + this);
                }

                if (!allowCommand("SECURITYBOOST")) return;

                messageHandler.sendEmptyMessageDelayed(1003, 1000);
                pendingAction = INTENT_ACTION_SECURITYBOOST;
                isRepeatPress = false;
            }
        }
    }

    /**
     * Pushes the chosen layout to every placed instance of this widget through the provider's
     * ComponentName.
     */
    public static void updateWidget(Context context, int btstatus) {
        RemoteViews views = getBLEView(context, btstatus);

        ComponentName pro = new ComponentName(context.getPackageName(), BleWidgetProvider.class.getName());

        AppWidgetManager ma = AppWidgetManager.getInstance(context);
        ma.updateAppWidget(pro, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Renders all placed instances, not only appWidgetIds, with status 0 (the disconnected
        // layout once the earlier checks pass), then starts the connection check service.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, BleWidgetProvider.class));

        for (int id : ids) {
            RemoteViews views = getBLEView(context, 0);
            appWidgetManager.updateAppWidget(id, views);
        }

        {
            ScooterServiceBinder.startConnectionCheckService(context);
        }
    }

}
