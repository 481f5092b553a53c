package com.galmetia.smartclient.btservice;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.galmetia.smartclient.BleWidgetProvider;
import com.galmetia.smartclient.DisConnectAlarm;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.MainPage;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.callback.BoolCallback;
import com.galmetia.smartclient.btservice.callback.ObjectCallback;
import com.galmetia.smartclient.btservice.command.BTCommandWaitReply;
import com.galmetia.smartclient.btservice.command.BaseCommand;
import com.galmetia.smartclient.btservice.command.BtCommandSet;
import com.galmetia.smartclient.btservice.handler.CommandHandler;
import com.galmetia.smartclient.btservice.handler.ExtendedCommandHandler;
import com.galmetia.smartclient.cache.WebApiCache;
import com.galmetia.smartclient.card.impl.ErrorCard;
import com.galmetia.smartclient.card.impl.LearningNotificationCard;
import com.galmetia.smartclient.card.impl.ObcErrorCard;
import com.galmetia.smartclient.card.impl.ObcWarningCard;
import com.galmetia.smartclient.card.impl.ParkingCard;
import com.galmetia.smartclient.card.impl.WarningCard;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.FirmwareFactory;
import com.galmetia.smartclient.message.fcm.GoogleFirebaseMessagingService;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.EncryptionManager;
import com.galmetia.smartclient.model.ScooterFaults;
import com.galmetia.smartclient.model.SmartClientContract;
import com.galmetia.smartclient.setup.SecurityBoostValidatePage;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.util.api.UpdateScooterFaultTask;
import com.galmetia.smartclient.notify.NotificationHelper;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.google.common.io.LittleEndianDataInputStream;

import app.monitor.PendingIntentUtil;
import app.log.AppLog;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractInstant;

public class ScooterBTService extends Service {
    /**
     * Messengers of registered clients, shared by every instance because the field is static; each
     * access locks the list itself. Registration skips a replyTo already present, and
     * sendToClients removes a messenger whose send threw, so a dead client is dropped on its first
     * failed delivery.
     */
    private static ArrayList<Messenger> clientMessengers = new ArrayList<>();
    /**
     * Time in ms of the last user command that passed checkTime; static, so the 3 s spacing
     * applies to find, trunk and lock/unlock calls together rather than to each separately.
     */
    private static long lastCommandTime = 0L;
    /**
     * When true, an engine-on report from either transport turns on phone mount mode through
     * ScooterServiceBinder; written by setEngineAutoStart.
     */
    static boolean engineAutoStart = false;
    /**
     * Cleared on classic disconnect; the live connection state used elsewhere is read from
     * btBleManager.
     */
    private boolean btConnected;
    /**
     * Emitter captured when the shared observable gets its first subscriber; null until then, so
     * emitConnectionState drops any value sent before someone subscribes or after disposal.
     */
    private ObservableEmitter<Boolean> connectStateEmitter;
    /**
     * Messenger over serviceHandler, created in onCreate; almost every request method sends
     * through it, some checking it for null first and others relying on their catch block when it
     * is missing.
     */
    private Messenger ecuMessenger;
    /**
     * Main-looper handler behind ecuMessenger; also used directly to post and cancel the 4100
     * security boost timeout.
     */
    private ScooterBTService.IncomingHandler serviceHandler;
    /**
     * Set to 1 when a challenge answer is about to be sent over BLE and to -1 on a disconnect from
     * either transport.
     */
    protected int lastConnectState;
    /**
     * Receives every packet from both transports before any other handling in the two listeners.
     */
    private CommandHandler packetListener;
    /**
     * Replaced by a new InfoCollectThread each time onScooterConnected runs; handlePacket passes
     * it every packet while it exists, and processDisconnectFromUnlock stops its collecting.
     */
    private InfoCollectThread dataThread;
    private ClassicBtServerThread btServerThread;
    /**
     * Send queue for the classic link, created in startThreads only when Feature101 is off;
     * onSendPacket prefers it over writing to btServerThread directly, and it also runs the dummy
     * RSSI loop.
     */
    private ScooterBTService.ServiceHandlerThread serviceHandlerThread;
    /**
     * Created on the first info packet with subcommand 20 and reused for later ones; released in
     * stopThreads.
     */
    private WetModeThread extraStatusThread;
    /**
     * Set when smart start is enabled with wet mode option 1, cleared when it is disabled or once
     * the enable reply has shown notification 23.
     */
    private boolean smartStartNotifyPending;
    /**
     * Exists only after initChangeKeyThread finds a change-key result of 0 for the default
     * scooter; onDestroy stops and quits it.
     */
    private ChangeKeyThread changeKeyThread;
    /**
     * CONNECTIVITY_ACTION receiver registered together with the change-key thread and unregistered
     * in onDestroy.
     */
    private ConnectionStateReceiver networkReceiver;
    /**
     * Listens for BluetoothAdapter state changes; registered in onCreate and unregistered in
     * onDestroy.
     */
    protected BtStateReceiver btStateReceiver;
    /**
     * Posted on uiHandler 2.5 s after each BLE lock or unlock request.
     */
    protected Runnable unlockTimeoutTask;
    protected int obcRetryCount;
    protected DateTime obcRetryStartTime;
    /**
     * The single policy-renew thread; renewObcPolicy stops any running one before making another,
     * and charger packets 199 and 201 to 203 are handed to it only while it exists.
     */
    protected OnBoardChargerThread renewPolicyThread;
    /**
     * Optional caller passed to renewObcPolicy, told of the result through obcCallback and cleared
     * by stopRenewObcPolicy.
     */
    protected OnBoardChargerThread.ObcCallback renewCallback;
    /**
     * Callback every renew thread is built with; it updates warning cards and ObcManager state,
     * then relays the result to renewCallback.
     */
    protected OnBoardChargerThread.ObcCallback obcCallback;
    /**
     * Handler on the main looper; the delayed tasks of this class are posted here so
     * removeCallbacks can cancel or debounce them.
     */
    private Handler uiHandler;
    private Runnable updateWidgetTask;
    private Runnable queryObcTask;
    /**
     * BLE restarts done by restartBleTask since the last connection; reset on classic connect, on
     * BLE connecting and by restartBleAfterUnlock, and capped at 30.
     */
    protected int bleRetryCount;
    /**
     * Restarts BLE when its thread is alive but has no device; scheduled 10 s ahead by
     * restartBleServiceIfDisconnected and restartBleAfterUnlock.
     */
    private Runnable restartBleTask;
    /**
     * True until the scooter's time format has been asked for on this connection;
     * processDisconnectFromUnlock sets it again so the next connection asks once more.
     */
    private boolean timeFormatPending;
    /**
     * Holds the combined link state, read throughout as 0 disconnected, 1 BLE locked, 2 BLE
     * unlocked and 3 classic unlocked, as the log strings label them.
     */
    protected BtBleManager btBleManager;
    /**
     * BLE worker; null while stopped, and many methods only log and return when it is null.
     */
    private ScooterBleThread bleHandlerThread;
    // keeps the BLE thread running even when the scooter is not paired
    private boolean forceBle;
    /**
     * One toast reused for every disconnected warning so a repeat is not stacked while the first
     * still shows.
     */
    private Toast bleToast;
    /**
     * Visibility flag kept by the Toast.Callback on API 30 and newer, where isToastShowing does
     * not read the toast's view.
     */
    private boolean toastShowing;
    /**
     * Classic Bluetooth callbacks passed to each ClassicBtServerThread made in startThreads.
     */
    public ClassicBtServerThread.ConnectionListener btServerListener;
    /**
     * Returned from onBind so bound components can reach this instance through getService.
     */
    private final ScooterBTService.LocalBinder binder;
    /**
     * Locale change receiver; non-null only between registerLocaleReceiver and
     * unregisterLocaleReceiver.
     */
    private BroadcastReceiver localeReceiver;
    /**
     * Actions that IncomingHandler asks of the service; set on the handler in onCreate.
     */
    ScooterBTService.IncomingHandler.BleEventListener bleEventListener;
    /**
     * Handle-lock choice held from doSecurityBoostEnable until the set-security-boost reply (163,
     * subcommand 23) passes it to doLock; also cleared on every new connection and after that
     * reply.
     */
    private boolean securityBoostPending;
    /**
     * Current security boost worker; replaced by each setup or validate call and null when idle.
     */
    private SecurityBoostThread securityBoostThread;
    /**
     * Current phone FOTA worker; while it exists isRssiAllowed returns false, which stops the
     * dummy RSSI loop.
     */
    private FotaPhoneThread phoneFotaThread;
    /**
     * BLE callbacks passed to each ScooterBleThread made in initAndStartAdvertise.
     */
    public ScooterBleThread.BleCallback bleListener;
    /**
     * Listeners added by addCallback without duplicates; notifyPacketCallbacks calls them in
     * insertion order on the caller's thread.
     */
    private ArrayList<ObjectCallback> packetCallbacks;
    /**
     * Given to btBleManager in onCreate; forwards each connection change into the observable.
     */
    private final BoolCallback connectStateCallback;
    /**
     * One upstream shared by all subscribers through publish().refCount(); the create block runs
     * again, replacing connectStateEmitter, whenever the subscriber count rises from zero.
     */
    private final Observable<Boolean> connectStateObservable;

    /**
     * Only builds fields and anonymous callbacks; nothing is registered, bound or started until
     * onCreate and onStartCommand run.
     */
    public ScooterBTService() {
        // Alias captured by the connectStateCallback lambda further down.
        ScooterBTService service = this;
        this.packetListener = new ExtendedCommandHandler();
        this.dataThread = null;
        this.btServerThread = null;
        this.serviceHandlerThread = null;
        this.extraStatusThread = null;
        this.smartStartNotifyPending = false;
        this.changeKeyThread = null;
        this.networkReceiver = null;
        this.btStateReceiver = new BtStateReceiver();
        this.unlockTimeoutTask = new Runnable() {
            @Override
            public void run() {
            }
        };
        this.obcRetryCount = 0;
        this.obcRetryStartTime = null;
        this.renewPolicyThread = null;
        this.renewCallback = null;
        // Wraps every renew thread's result. On failure it stops the renew, picks a warning card
        // from obcState, marks the renew as failed and relays to the caller; on success it relays
        // first and then acts on the refresh action.
        this.obcCallback = new OnBoardChargerThread.ObcCallback() {
            @Override
            public void onObcStateFail(int refreshAction, int obcState) {
                ObcManager.getInstance().getState();
                OnBoardChargerThread.ObcCallback callback = ScooterBTService.this.renewCallback;
                // Releases the thread and clears renewCallback before the warning is chosen; if
                // the thread's renew policy was 1 and Bluetooth is off, a re-plug warning has
                // already been raised in there as well.
                ScooterBTService.this.stopRenewObcPolicy();
                // obcState 11 or 16 shows payment due, and 12 shows scooter or battery missing.
                // Any other value shows an auth failure when network and Bluetooth are both up,
                // else a re-plug prompt. renewCallback was read before stopRenewObcPolicy cleared
                // it.
                if (obcState != 11 && obcState != 16) {
                    if (obcState == 12) {
                        ObcWarningCard.notify(ObcWarningCard.SCOOTER_OR_BATTERY_MISSED);
                        ObcManager.getInstance().sendChargerAction(ScooterBTService.this, ObcManager.ObcState.WAR);
                    } else {
                        boolean networkAvailable = Utils.isNetworkAvailable(ScooterBTService.this);
                        boolean btAvailable = ScooterBTService.isBtEnabled();
                        if (networkAvailable && btAvailable) {
                            AppLog.debug("BTService obc#onObcStateFail:auth fail");
                            ObcWarningCard.notify(ObcWarningCard.AUTH_FAIL);
                            ObcManager.getInstance().sendChargerAction(ScooterBTService.this, ObcManager.ObcState.WAR);
                        } else {
                            AppLog.debug("BTService obc#onObcStateFail:bt/web fail:" + btAvailable + "," + networkAvailable);
                            ObcWarningCard.notify(ObcWarningCard.PLEASE_RE_PLUG_CHARGER);
                            ObcManager.getInstance().sendChargerAction(ScooterBTService.this, ObcManager.ObcState.WAR);
                        }
                    }
                } else {
                    ObcWarningCard.notify(ObcWarningCard.PAYMENT_DUE);
                    ObcManager.getInstance().sendChargerAction(ScooterBTService.this, ObcManager.ObcState.WAR);
                }

                // Set after whichever warning branch ran, so RENEW_FAIL is the state in place when
                // the caller is told.
                ObcManager.getInstance().setState(ScooterBTService.this, ObcManager.ObcState.RENEW_FAIL);
                if (callback != null) {
                    callback.onObcStateFail(refreshAction, obcState);
                }

            }

            // Read into a local first because refresh action 6 below clears renewCallback through
            // stopRenewObcPolicy.
            @Override
            public void onObcStateSuccess(int refreshAction) {
                OnBoardChargerThread.ObcCallback callback = ScooterBTService.this.renewCallback;
                if (callback != null) {
                    callback.onObcStateSuccess(refreshAction);
                }

                // Action 5 refreshes charger status, records RENEW_SUCCESS and shows notification
                // 18; any other action only reaches the caller, apart from 6 below.
                if (refreshAction == 5) {
                    ScooterBTService.this.requestChargerStatus();
                    ObcManager.getInstance().setState(ScooterBTService.this, ObcManager.ObcState.RENEW_SUCCESS);
                    Utils.showNotification(R.string.gcmobile_charge_initiate_os, 18);
                }

                if (refreshAction == 6) {
                    // Action 6 ends the renew, releasing the thread and dropping the caller
                    // callback after it has been told.
                    ScooterBTService.this.stopRenewObcPolicy();
                }

            }
        };
        this.uiHandler = new Handler(Looper.getMainLooper());
        // Always posted through uiHandler with removeCallbacks first, so rapid requests collapse
        // into one widget update on the main thread.
        this.updateWidgetTask = new Runnable() {
            @Override
            public void run() {
                // Status comes from the BLE thread when present, otherwise 1 or 0 from the classic
                // link, as getBtBleConnectStatus decides.
                int status = ScooterBTService.this.getBtBleConnectStatus();
                AppLog.debug("BTService UpdateWidget: bt_status=" + status);
                BleWidgetProvider.updateWidget(ScooterBTService.this, status);
            }
        };
        // Repeats itself every 60 s while a BLE thread exists, the link state is not 0 and
        // AppConfig reports charger detect 1; the first failing check ends the chain, and
        // processChargerInfo starts it again on the next plug-in report.
        this.queryObcTask = new Runnable() {
            @Override
            public void run() {
                try {
                    int chargerDetect = AppConfig.getInstance().getOnboardChargerDetect();
                    int state = ScooterBTService.this.btBleManager.getState();
                    if (ScooterBTService.this.bleHandlerThread == null) {
                        AppLog.debug("[BTService] obc# mQueryObcData skip (bleHand is null)" + chargerDetect + "," + state);
                        return;
                    }

                    // State 0 means no link, so there is nothing to query.
                    if (state == 0) {
                        AppLog.debug("[BTService] obc# mQueryObcData skip (ble discon)" + chargerDetect + "," + state);
                        return;
                    }

                    if (chargerDetect != 1) {
                        AppLog.debug("[BTService] obc# mQueryObcData skip (charger is not plugin)" + chargerDetect + "," + state);
                        return;
                    }

                    AppLog.debug("[BTService] obc# QueryObcData," + chargerDetect + "," + state);
                    ScooterBTService.this.requestChargerStatus();
                    // Removing first keeps at most one pending run even when processChargerInfo
                    // has also scheduled it.
                    ScooterBTService.this.uiHandler.removeCallbacks(ScooterBTService.this.queryObcTask);
                    ScooterBTService.this.uiHandler.postDelayed(ScooterBTService.this.queryObcTask, 60000L);
                } catch (Exception e) {
                    AppLog.debug("[BTService] obc# QueryObcData," + e + "," + Utils.getStackTrace(e));
                }

            }
        };
        this.bleRetryCount = 0;
        // Three guards skip the run: no BLE thread, Feature101 on, or 30 retries already used.
        // Otherwise the restart happens only if the thread is alive and has no device, and each
        // restart uses one retry; for example with bleRetryCount at 29 one more restart is
        // allowed, then every later run is skipped until a connection resets the count.
        this.restartBleTask = new Runnable() {
            @Override
            public void run() {
                if (ScooterBTService.this.bleHandlerThread == null) {
                    AppLog.debug("[BTService] onRestartBleAfterBt skip (bleHand is null");
                } else if (AppConfig.getInstance().isFeature101Enabled()) {
                    AppLog.debug("[BTService] onRestartBleAfterBt skip (isOnlyBle is true");
                } else if (ScooterBTService.this.bleRetryCount >= 30) {
                    AppLog.debug("[BTService] onRestartBleAfterBt skip (nRetry is over max)" + ScooterBTService.this.bleRetryCount);
                } else {
                    AppLog.debug("[BTService] RestartBleAfterBt, blethd_alive=" + ScooterBTService.this.bleHandlerThread.isAlive() + ", ble_discon=" + ScooterBTService.this.bleHandlerThread.isNoDeviceConnected() + ", retry=" + ScooterBTService.this.bleRetryCount);
                    if (ScooterBTService.this.bleHandlerThread.isAlive() && ScooterBTService.this.bleHandlerThread.isNoDeviceConnected()) {
                        ScooterBTService outer = ScooterBTService.this;
                        outer.bleRetryCount++;
                        // Sends notify 4099 with arg1 4, which IncomingHandler turns into
                        // onBleStop followed by onBleStart.
                        outer.restartBleService();
                    }

                }
            }
        };
        this.timeFormatPending = true;
        this.btBleManager = new BtBleManager();
        this.bleHandlerThread = null;
        this.forceBle = false;
        this.bleToast = null;
        this.toastShowing = false;
        this.btServerListener = new ClassicBtServerThread.ConnectionListener() {
            private boolean fwRequested = false;

            // Classic packets go first to packetListener, then engine-status packets update engine
            // state, then every packet goes to handlePacket with logging on, and last the dummy
            // RSSI loop is re-evaluated.
            @Override
            public void onPacketReceived(int command, int subCommand, byte[] data) {
                ScooterBTService.this.packetListener.handle(command, subCommand, data);
                // Read before any update so the transition check further down compares the old and
                // the new engine state.
                int preEngine = FotaManager.getInstance().getEngineStatus();
                // Command 166 subcommand 5 carries engine state in data[0]: 0 off, 1 on, 2 locked,
                // the same values FotaManager stores.
                if (command == 166 && subCommand == 5) {
                    if (data[0] == 0) {
                        AppLog.debug("[BTService] EngineStop pre_engine=" + preEngine);
                        FotaManager.getInstance().setEngineStatus(0);
                        ScooterBleThread.sendEngineStateBroadcast(ScooterBTService.this, 1);
                        // Engine off or on reported over classic means the scooter is unlocked on
                        // the classic link, state 3.
                        ScooterBTService.this.btBleManager.setState(3);
                    } else if (data[0] == 1) {
                        AppLog.debug("[BTService] EngineStart pre_engine=" + preEngine);
                        FotaManager.getInstance().setEngineStatus(1);
                        ScooterBleThread.sendEngineStateBroadcast(ScooterBTService.this, 2);
                        if (ScooterBTService.engineAutoStart) {
                            ScooterServiceBinder.getInstance().setPhoneMountMode(true);
                        }

                        ScooterBTService.this.btBleManager.setState(3);
                        // An engine start drops the stored parking location and tries to fetch a
                        // new one.
                        ScooterBTService.this.updateParkingCard();
                    } else if (data[0] == 2) {
                        AppLog.warn("[BTService] Scooter Locked pre_engine=" + preEngine);
                        FotaManager.getInstance().setEngineStatus(2);
                        ScooterBleThread.sendEngineStateBroadcast(ScooterBTService.this, 0);
                    }

                    // The firmware version is asked once per classic connection, on the first off
                    // or on report; onConnected clears fwRequested for the next link.
                    if ((data[0] == 0 || data[0] == 1) && !this.fwRequested) {
                        this.fwRequested = true;
                        ScooterBTService.this.requestFirmwareVersion(false);
                    }

                    int nowEngine = FotaManager.getInstance().getEngineStatus();
                    AppLog.debug("[BTService] Scooter status: prev=" + preEngine + ", now=" + nowEngine + "(unkonw-1,off0,on1,lock2");
                    // Counts as a new connection only when the engine goes from unknown or locked
                    // to off or on; for example onConnected sets -1, so the first report of 1
                    // starts data collection and refreshes the widget, while a later 0 after 1
                    // does not.
                    if ((preEngine == -1 || preEngine == 2) && (nowEngine == 0 || nowEngine == 1)) {
                        ScooterBTService.this.onScooterConnected();
                        ScooterBTService.this.updateWidget();
                    }
                }

                // Renumbers before handlePacket, so for instance 166 is handled there as 162; this
                // path passes true so the packet is logged.
                int mapped = ScooterBTService.this.mapCommand(command);
                ScooterBTService.this.handlePacket(mapped, subCommand, data, true);
                boolean rssiAllowed;
                // RSSI notify depends on engine state and features, so it is re-evaluated on every
                // engine-status packet and on every 169 packet.
                if (command == 166 && subCommand == 5) {
                    rssiAllowed = this.isRssiAllowed();
                    if (ScooterBTService.this.serviceHandlerThread != null) {
                        ScooterBTService.this.serviceHandlerThread.setRssiNotify(rssiAllowed);
                    } else {
                        AppLog.error("BTService  setBtRssiNotify:skip (mServiceHT is null) cmd=" + command);
                    }
                } else if (command == 169) {
                    ScooterBTService.this.checkProximityAutoOff(data);
                    rssiAllowed = this.isRssiAllowed();
                    if (ScooterBTService.this.serviceHandlerThread != null) {
                        ScooterBTService.this.serviceHandlerThread.setRssiNotify(rssiAllowed);
                    } else {
                        AppLog.error("BTService  setBtRssiNotify:skip (mServiceHT is null) cmd=" + command);
                    }
                }

            }

            // Marks classic down and resets engine state to unknown; if BLE still has a device,
            // engine status is asked over BLE. Then the shared disconnect work runs and a BLE
            // restart may be scheduled. Exceptions are only logged.
            @Override
            public void onDisconnected() {
                try {
                    ScooterBTService.this.btBleManager.getState();
                    ScooterBTService.this.btBleManager.setBtDisconnected();
                    // Only the classic-unlocked state drops to 0; a BLE state stays because the
                    // BLE link may still be up.
                    if (ScooterBTService.this.btBleManager.getState() == 3) {
                        ScooterBTService.this.btBleManager.setState(0);
                    }

                    ScooterBTService.this.btConnected = false;
                    FotaManager.getInstance().setEngineStatus(-1);
                    if (ScooterBTService.this.bleHandlerThread != null && !ScooterBTService.this.bleHandlerThread.isNoDeviceConnected()) {
                        ScooterBTService.this.requestEngineStatus(true);
                    }

                    // Arranges the next time-format check, stores the disconnect time, may re-arm
                    // the alarm and runs a connection check in 5 s.
                    ScooterBTService.this.processDisconnectFromUnlock();
                    ScooterBTService.this.lastConnectState = -1;
                    ScooterBTService.this.btBleManager.getState();
                    // Schedules restartBleTask in 10 s only when the main page is resumed and
                    // Feature101 is off.
                    ScooterBTService.this.restartBleServiceIfDisconnected();
                } catch (Exception e) {
                    AppLog.error("[BTService] onBtDisConnected:" + e + "," + Utils.getStackTrace(e));
                }

            }

            // The 500 ms sleep blocks the calling thread before the first engine-status request
            // goes out over classic; the engine is then reset to unknown until that reply arrives.
            @Override
            public void onConnected() {
                try {
                    AppLog.debug("[BTService] onBtConnected pre=" + ScooterBTService.this.btBleManager.getState() + "(DS0,BLE_L1,BLE_U2,BT_U3), tid=" + Thread.currentThread().getId());
                    Thread.sleep(500L);
                    // Clears per-connection flags so a pending handle-lock choice or an earlier
                    // firmware request does not carry over to this link.
                    ScooterBTService.this.securityBoostPending = false;
                    this.fwRequested = false;
                    ScooterBTService.this.requestEngineStatus(false);
                    FotaManager.getInstance().setEngineStatus(-1);
                    ScooterBleThread.sendEngineStateBroadcast(ScooterBTService.this, -1);
                    ScooterBTService.this.btBleManager.setBtConnected();
                    ScooterBleThread.sendConnectionBroadcast(ScooterBTService.this, 1);
                    // A working classic link ends BLE restarts, so the retry count resets and any
                    // pending restart is cancelled.
                    ScooterBTService.this.bleRetryCount = 0;
                    ScooterBTService.this.uiHandler.removeCallbacks(ScooterBTService.this.restartBleTask);
                } catch (Exception e) {
                    AppLog.error("[BTService] onBtConnected:" + e + "," + Utils.getStackTrace(e));
                }

            }

            // True only with app feature 21, engine reported off (0) and no phone FOTA running;
            // any other case stops the dummy RSSI loop.
            protected boolean isRssiAllowed() {
                if (!CustomizeMgr.getInstance().hasAppFeature(21)) {
                    return false;
                } else if (FotaManager.getInstance().getEngineStatus() != 0) {
                    return false;
                } else {
                    return ScooterBTService.this.phoneFotaThread == null;
                }
            }
        };
        this.binder = new ScooterBTService.LocalBinder();
        this.localeReceiver = null;
        // Runs on the main thread, since IncomingHandler is built in onCreate on the main looper
        // and calls these from handleMessage.
        this.bleEventListener = new ScooterBTService.IncomingHandler.BleEventListener() {
            @Override
            public void onBleStop() {
                AppLog.debug("[BTService] BTService bleStop. tid=" + Thread.currentThread().getId());
                ScooterBTService.this.releaseAndStopAdvertise();
            }

            @Override
            public void onBleStart() {
                AppLog.debug("[BTService] BTService bleStart. tid=" + Thread.currentThread().getId());
                ScooterBTService.this.initAndStartAdvertise();
            }

            @Override
            public void onBtConnectionToggle() {
                // Re-derives the manager's classic flag from the server thread; called on every
                // client registration and every send request.
                if (ScooterBTService.this.btServerThread != null && ScooterBTService.this.btServerThread.isConnected()) {
                    ScooterBTService.this.btBleManager.setBtConnected();
                } else {
                    ScooterBTService.this.btBleManager.setBtDisconnected();
                }

            }

            @Override
            public void onRenewObcRequest() {
                AppLog.debug("[BTService] BTService obc#autoRenewPolicy.renewObcPolicy() tid=" + Thread.currentThread().getId());
                // Starts an automatic renew without a caller callback; reached through notify 4099
                // with arg1 6 sent by processRenewPolicy.
                ScooterBTService.this.renewObcPolicy((OnBoardChargerThread.ObcCallback) null, true);
            }

            @Override
            public void onStartThreadsRequest() {
                ScooterBTService.this.startThreads(false);
            }

            // A packet not forced to BLE while the state is not 1 goes over BLE only in state 2
            // with Feature101, otherwise over classic through the send queue if present or the
            // server thread directly. A packet forced to BLE, or any packet in state 1, goes over
            // BLE. For example an engine-status request with sendBle false in state 1 still goes
            // over BLE.
            @Override
            public void onSendPacket(byte[] packet, boolean sendBle) {
                if (!sendBle && ScooterBTService.this.btBleManager.getState() != 1) {
                    if (ScooterBTService.this.btBleManager.getState() == 2 && AppConfig.getInstance().isFeature101Enabled()) {
                        if (ScooterBTService.this.bleHandlerThread != null) {
                            ScooterBTService.this.bleHandlerThread.sendBleCommand(packet);
                        } else {
                            AppLog.warn("[BTService] sendPacket mBLEHandlerThread is null (STATE_BLE_UNLOCK && BX=" + AppConfig.getInstance().isFeature101Enabled());
                        }
                    } else if (ScooterBTService.this.btServerThread != null) {
                        if (ScooterBTService.this.serviceHandlerThread != null) {
                            ScooterBTService.this.serviceHandlerThread.sendRawPacket(packet);
                        } else {
                            ScooterBTService.this.btServerThread.sendPacket(packet);
                        }
                    } else {
                        AppLog.warn("[BTService] sendPacket mBTServerThread is null");
                    }

                } else if (ScooterBTService.this.bleHandlerThread != null) {
                    ScooterBTService.this.bleHandlerThread.sendBleCommand(packet);
                } else {
                    AppLog.warn("[BTService] sendPacket mBLEHandlerThread is null(STATE_BLE_LOCK or snedBle=" + sendBle);
                }
            }

            @Override
            public void onBleRestartAdvertise() {
                AppLog.debug("[BTService] BTService bleReStartAdvertise. tid=" + Thread.currentThread().getId());
                ScooterBTService.this.restartAdvertise();
            }

            @Override
            public void onStopThreads() {
                ScooterBTService.this.stopThreads();
            }
        };
        this.securityBoostPending = false;
        this.securityBoostThread = null;
        this.phoneFotaThread = null;
        this.bleListener = new ScooterBleThread.BleCallback() {
            private boolean fwRequested = false;

            // Answers a BLE challenge through SecurityKeyHelper with the key held by the BLE
            // thread; the -79 message reaches onSendPacket through the handler's default branch
            // with the given sendBle.
            private void sendChallengeData(byte[] challenge, boolean sendBle) {
                try {
                    ScooterBTService outer = ScooterBTService.this;
                    // Set before the key check, so it changes even when nothing is sent.
                    outer.lastConnectState = 1;
                    if (outer.bleHandlerThread == null || ScooterBTService.this.bleHandlerThread.securityKey == null) {
                        AppLog.error("sendChallengeDataToScooter thread or key is null:" + String.valueOf(ScooterBTService.this.bleHandlerThread));
                        return;
                    }

                    byte[] command = BtCommandSet.getWriteDataCmd(SecurityKeyHelper.getChallengeData(challenge, ScooterBTService.this.bleHandlerThread.securityKey));
                    Message message = new Message();
                    message.what = -79;
                    message.getData().putParcelable("data", new ChargerPayload(command));
                    message.getData().putBoolean("sendBle", sendBle);
                    ScooterBTService.this.ecuMessenger.send(message);
                } catch (Exception e) {
                    AppLog.error("sendChallengeDataToScooter:" + e + "," + Utils.getStackTrace(e));
                }

            }

            // BLE packets pass through packetListener, an optional Feature101 pairing gate,
            // engine-status, proximity and security boost handling that move btBleManager's state,
            // transition checks, and finally a choice by state of which packets reach handlePacket
            // or the charger logic.
            @Override
            public void onResponse(int command, int subCommand, byte[] data) {
                ScooterBTService.this.packetListener.handle(command, subCommand, data);
                // With Feature101, every packet is dropped until a 169/0 packet holding the single
                // byte 3 arrives; that packet sets the persisted paired flag and schedules a
                // status check in 1 s, and later packets pass.
                if (AppConfig.getInstance().isFeature101Enabled()) {
                    if (command == 169 && subCommand == 0 && data != null && data.length == 1 && data[0] == 3 && !AppConfig.getInstance().isBlePairedNotify()) {
                        AppLog.warn("[BLEThd][BTService] onPacketReceived(isBlePairedNotify=" + AppConfig.getInstance().isBlePairedNotify() + "): cmd=" + command + "(0x" + Integer.toHexString(command) + "), type=" + subCommand + ", packet=" + Utils.toHexString(data) + ", bx=" + AppConfig.getInstance().isFeature101Enabled());
                        AppConfig.getInstance().setBlePairedNotify(true);
                        ScooterBTService.this.bleHandlerThread.scheduleScooterStatusCheck(1000);
                    }

                    if (!AppConfig.getInstance().isBlePairedNotify()) {
                        AppLog.warn("[BLEThd][BTService] onPacketReceived(isBlePairedNotify=" + AppConfig.getInstance().isBlePairedNotify() + "): cmd=" + command + "(0x" + Integer.toHexString(command) + "), type=" + subCommand + ", packet=" + Utils.toHexString(data) + ", bx=" + AppConfig.getInstance().isFeature101Enabled());
                        return;
                    }
                }

                // Captured before any state change so the transition checks further down see the
                // old state.
                int preState = ScooterBTService.this.btBleManager.getState();
                if (command == 166 && subCommand == 5) {
                    // An engine-status reply cancels the pending status check, since the state is
                    // now known.
                    ScooterBTService.this.bleHandlerThread.removeScooterStatusCheck();
                    int preEngine = FotaManager.getInstance().getEngineStatus();
                    if (data[0] == 0) {
                        AppLog.debug("[BLEThd][BTService] EngineOff pre_engine=" + preEngine + ", pre_con=" + preState + ", GetFw=" + this.fwRequested);
                        FotaManager.getInstance().setEngineStatus(0);
                        ScooterBleThread.sendEngineStateBroadcast(ScooterBTService.this, 1);
                        // Over BLE, off or on means state 2 and locked means state 1.
                        ScooterBTService.this.btBleManager.setState(2);
                        // Coming from locked clears fwRequested, so the firmware version is asked
                        // again once the scooter is unlocked.
                        if (preState == 1) {
                            this.fwRequested = false;
                        }

                        // A change from on to off sends FOTA broadcast 0.
                        if (preEngine == 1) {
                            FotaManager.getInstance();
                            FotaManager.sendFotaBroadcast(ScooterBTService.this, 0);
                        }
                    } else if (data[0] == 1) {
                        AppLog.debug("[BLEThd][BTService] EngineOn pre_engine=" + preEngine + ", pre_con=" + preState + ", GetFw=" + this.fwRequested);
                        FotaManager.getInstance().setEngineStatus(1);
                        ScooterBleThread.sendEngineStateBroadcast(ScooterBTService.this, 2);
                        if (ScooterBTService.engineAutoStart) {
                            ScooterServiceBinder.getInstance().setPhoneMountMode(true);
                        }

                        ScooterBTService.this.btBleManager.setState(2);
                    } else if (data[0] == 2) {
                        FotaManager.getInstance().setEngineStatus(2);
                        ScooterBleThread.sendEngineStateBroadcast(ScooterBTService.this, 0);
                        ScooterBTService.this.btBleManager.setState(1);
                        // With app feature 19, a lock report asks charger status when the previous
                        // state was not already locked or the charger mode is still -1.
                        if (CustomizeMgr.getInstance().hasAppFeature(19) && (preState != 1 || ObcManager.getInstance().getMode() == -1)) {
                            ScooterBTService.this.requestChargerStatus();
                        }
                    }

                    if ((data[0] == 0 || data[0] == 1) && !this.fwRequested) {
                        this.fwRequested = true;
                        ScooterBTService.this.requestFirmwareVersion(true);
                    }
                }

                int state = ScooterBTService.this.btBleManager.getState();
                // Proximity status (166/16); while the state is still 0 it also asks for security
                // boost state if boost is set, else for scooter status, so the lock state gets
                // learned.
                if (command == 166 && subCommand == 16) {
                    ScooterBTService.this.updateProximityStatus(data);
                    if (state == 0) {
                        if (AppConfig.getInstance().isSecurityBoostSetted()) {
                            AppLog.debug("BTService proximity_getSecurityboostStatus()+");
                            ScooterBTService.this.bleHandlerThread.requestSecurityBoostState();
                        } else {
                            AppLog.debug("BTService proximity_getScooterstatus()+");
                            ScooterBTService.this.bleHandlerThread.requestScooterStatus();
                        }
                    }
                }

                // Security boost status is stored without broadcasting; while still disconnected
                // it also asks engine status over BLE.
                if (command == 166 && subCommand == 10) {
                    ScooterBTService.this.updateSecurityBoostStatus(data, false);
                    if (state == 0) {
                        ScooterBTService.this.requestEngineStatus(true);
                    }
                }

                // Leaving state 0, or dropping from 3 to 1, starts an immediate connection check.
                if (preState == 0 && preState != state) {
                    ScooterBTService.this.checkConnected(0);
                }

                if (preState == 3 && state == 1) {
                    ScooterBTService.this.checkConnected(0);
                }

                // With Feature101, entering state 2 is treated as the scooter connecting: data
                // collection starts and the widget refreshes.
                if (state == 2 && preState != 2 && AppConfig.getInstance().isFeature101Enabled()) {
                    ScooterBTService.this.onScooterConnected();
                    ScooterBTService.this.updateWidget();
                }

                if (command == 169) {
                    ScooterBTService.this.checkProximityAutoOff(data);
                    ScooterBTService.this.checkProximityTimeout(data);
                    ScooterBTService.this.checkFindScooterNotify(data);
                }

                // In state 3 classic carries the traffic and BLE packets are only logged; in state
                // 2 only Feature101 passes them on; in state 1 a narrow set is handled.
                if (state == 2) {
                    int mapped = ScooterBTService.this.mapCommand(command);
                    if (AppConfig.getInstance().isFeature101Enabled()) {
                        ScooterBTService.this.handlePacket(mapped, subCommand, data, false);
                        if (command == 200) {
                            ScooterBTService.this.processObcPacket(mapped, subCommand, data);
                        } else if (command == 166) {
                            ScooterBTService.this.processObcPacket(166, subCommand, data);
                        }
                    } else {
                        AppLog.warn("[BLEThd][BTService] onPacketReceived skip (STATE_BLE_UNLOCK)(isOnlyBle=false):" + command + "(0x" + Integer.toHexString(command) + ")," + Utils.toHexString(data));
                    }
                } else if (state == 3) {
                    AppLog.warn("[BLEThd][BTService] onPacketReceived skip(STATE_BT_UNLOCK):" + command + "(0x" + Integer.toHexString(command) + ")," + Utils.toHexString(data));
                } else if (state == 1) {
                    // 176 is a challenge and is answered over BLE.
                    if (command == 176) {
                        this.sendChallengeData(data, true);
                    } else {
                        int mapped = ScooterBTService.this.mapCommand(command);
                        // mapCommand leaves 199 to 203 unchanged, so they reach processObcPacket
                        // under their own ids; in the other branch 166 goes to the charger logic
                        // and, for subcommands 14 and 9 only, to handlePacket as well.
                        if (command != 199 && command != 200 && command != 201 && command != 202 && command != 203) {
                            if (command == 166) {
                                ScooterBTService.this.processObcPacket(166, subCommand, data);
                                if (14 == subCommand) {
                                    ScooterBTService.this.handlePacket(mapped, subCommand, data, false);
                                } else if (9 == subCommand) {
                                    ScooterBTService.this.handlePacket(mapped, subCommand, data, false);
                                }
                            } else if (command == 168) {
                                ScooterBTService.this.processObcPacket(command, subCommand, data);
                                LearningNotificationCard.notify(data);
                            } else if (command == 169) {
                                ScooterBTService.this.handlePacket(mapped, subCommand, data, false);
                            }
                        } else {
                            ScooterBTService.this.processObcPacket(mapped, subCommand, data);
                        }
                    }
                }

            }

            // The BLE link changed: the state drops to 0 unless classic holds it at 3, engine
            // state and charger tracking reset, charger polling and the renew stop, and the MTU
            // will be requested again.
            @Override
            public void onConnectionChanged(boolean restart) {
                if (ScooterBTService.this.btBleManager.getState() != 3) {
                    ScooterBTService.this.btBleManager.setState(0);
                }

                // If classic is still up, engine state is re-learned over classic.
                if (ScooterBTService.this.btServerThread != null && ScooterBTService.this.btServerThread.isConnected()) {
                    ScooterBTService.this.requestEngineStatus(false);
                }

                if (AppConfig.getInstance().isFeature101Enabled()) {
                    ScooterBTService.this.processDisconnectFromUnlock();
                }

                FotaManager.getInstance().setEngineStatus(-1);
                ScooterBTService.this.btBleManager.getState();
                ObcManager.getInstance().reset();
                ScooterBTService.this.uiHandler.removeCallbacks(ScooterBTService.this.queryObcTask);
                ScooterBTService.this.stopRenewObcPolicy();
                // Lets the next firmware-status or boost-status reply request the MTU again.
                ScooterBleThread.mtuRequested = false;
                ScooterBTService outer = ScooterBTService.this;
                outer.lastConnectState = -1;
                if (restart) {
                    outer.restartBleServiceIfDisconnected();
                } else {
                    outer.restartBleServiceIfDisconnected();
                }

            }

            // A new BLE connection is starting: per-connection flags and the retry count clear, a
            // pending restart is cancelled, and without Feature101 the state returns to 0 until
            // status arrives.
            @Override
            public void onDeviceConnecting() {
                try {
                    ScooterBTService.this.btBleManager.getState();
                    if (!AppConfig.getInstance().isFeature101Enabled()) {
                        ScooterBTService.this.btBleManager.setState(0);
                    }

                    this.fwRequested = false;
                    ScooterBTService.this.bleRetryCount = 0;
                    ScooterBTService.this.securityBoostPending = false;
                    ScooterBTService.this.uiHandler.removeCallbacks(ScooterBTService.this.restartBleTask);
                } catch (Exception e) {
                    AppLog.error("[BTService]  onBleConnected:" + e + "," + Utils.getStackTrace(e));
                }

            }

            // Timeout waiting for scooter status: only when a BLE device is connected but the
            // state is still 0 is BLE restarted, posted to the main thread.
            @Override
            public void onStatusTimeout() {
                int state = ScooterBTService.this.btBleManager.getState();
                boolean bleDisconnected = ScooterBTService.this.bleHandlerThread.isNoDeviceConnected();
                AppLog.warn("BTService onBleGetScStatusTimeOut: con_state=" + state + ", isBleDiscon=" + bleDisconnected);
                if (state == 0 && !bleDisconnected) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AppLog.warn("BTService onBleGetScStatusTimeOut: resetBle() con_state=" + ScooterBTService.this.btBleManager.getState() + ", isBleDiscon=" + ScooterBTService.this.bleHandlerThread.isNoDeviceConnected());
                                ScooterBTService.this.restartBleService();
                            } catch (Exception e) {
                                AppLog.error("onBleGetScStatusTimeout:" + e + "," + Utils.getStackTrace(e));
                            }

                        }
                    });
                }

            }
        };
        this.packetCallbacks = new ArrayList<>();
        // Relays btBleManager's connection changes into the observable through
        // notifyConnectionChanged.
        this.connectStateCallback = connected -> service.notifyConnectionChanged(connected);
        // The create block only stores the emitter; values come later from emitConnectionState.
        this.connectStateObservable = Observable.<Boolean>create(emitter -> this.setConnectStateEmitter(emitter)).doOnSubscribe(subscription -> {
            AppLog.debugTagged("ConnectStateObservable", "doOnsSubscribe : " + subscription);
        }).doOnNext(value -> {
            AppLog.debugTagged("ConnectStateObservable", "doOnNext : " + String.valueOf(value));
        }).publish().refCount();
    }

    /**
     * Handle lock is forced when the configured value is 1 and the current firmware reports
     * enhanced handle lock.
     */
    protected static boolean isHandleLockForced() {
        Firmware firmware = FirmwareFactory.getFirmware();
        if (AppConfig.getInstance().getSpecificHandleLock() == 1 && firmware.isEnhancedHandleLock()) {
            AppLog.debug(" isForceWithHandleLock:true");
            return true;
        } else {
            return false;
        }
    }

    /**
     * One shot per connection: the first call sends the time-format request, and later calls
     * return until timeFormatPending is set again on disconnect.
     */
    private void adjustTimeFormat() {
        AppLog.debug("[BTService] adjustScooterTimeFormat+" + this.timeFormatPending);
        if (!this.timeFormatPending) {
            return;
        }
        this.timeFormatPending = false;
        this.requestTimeFormat();
    }

    /**
     * Bytes 0 to 3 are a little-endian seconds count and byte 4 is the scooter's hour format,
     * compared with the phone's setting as 0 for 24-hour and 1 for 12-hour. Only on a mismatch
     * does a settings packet go out, whose byte 11 is the phone's format and byte 12 a checksum
     * over bytes 0 to 11.
     */
    private void applyScooterTimeFormat(byte[] data) {
        try {
            // Example: bytes 0x10, 0x01, 0x00, 0x00 give 16 + 1 * 256 = 272 seconds, so 272000 ms.
            long time = ((data[0] & 0xff) + (data[1] & 0xff) * 256 + (data[2] & 0xff) * 65536 + (data[3] & 0xff) * 16777216) * 1000L;
            new DateTime(time, DateTimeZone.UTC);
            byte hourFormat = (byte) (DateFormat.is24HourFormat(this) ? 0 : 1);
            if (hourFormat != data[4]) {
                Message message = new Message();
                message.what = 163;
                message.arg1 = 14;
                byte[] packet = new byte[]{-112, -93, 13, 0, 0, 0, 14, 0, 0, 0, 0, hourFormat, 0};
                packet[12] = BaseCommand.computeChecksum(packet, 0, 12);
                ChargerPayload payload = new ChargerPayload(packet);
                message.getData().putParcelable("data", payload);
                this.ecuMessenger.send(message);
            }
        } catch (RemoteException e) {
            AppLog.warn("[BTService] adjustScooterTimeFormat2() fail." + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * Each byte becomes unpadded lowercase hex with a trailing comma; for example {0x0A, 0xFF}
     * gives "0xa,0xff,". An empty array gives an empty string.
     */
    public static String toHexArrayString(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        int length = data.length;

        for (int i = 0; i < length; i++) {
            builder.append(String.format("0x%x,", Integer.valueOf(data[i] & 0xff)));
        }

        return builder.toString();
    }

    /**
     * True only when a running service has the given class's name and is in the foreground; any
     * exception gives false.
     */
    public static boolean isServiceRunningInForeground(Context context, Class<?> serviceClass) {
        try {
            for (ActivityManager.RunningServiceInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(info.service.getClassName()) && info.foreground) {
                    return true;
                }
            }
        } catch (Exception e) {
            AppLog.error("BTService isServiceRunningInForeground:" + e + "," + Utils.getStackTrace(e));
        }
        return false;
    }

    /**
     * Shows the disconnected toast unless it is still showing; the toast is made once and reused,
     * and exceptions are only logged.
     */
    private void showBtDisconnectedToast() {
        try {
            if (this.bleToast == null) {
                this.bleToast = Toast.makeText(this.getApplicationContext(), R.string.bt_state_disconnected, Toast.LENGTH_SHORT);
            }

            if (this.bleToast != null && this.isToastShowing()) {
                AppLog.warn("showToast toast still showing");
                return;
            }

            // From API 30 a callback records shown and hidden, because isToastShowing reads that
            // flag there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                this.bleToast.show();
            } else {
                this.bleToast.show();
                this.bleToast.addCallback(new Toast.Callback() {
                    @Override
                    public void onToastHidden() {
                        super.onToastHidden();
                        ScooterBTService.this.toastShowing = false;
                    }

                    @Override
                    public void onToastShown() {
                        super.onToastShown();
                        ScooterBTService.this.toastShowing = true;
                    }
                });
            }
        } catch (Exception e) {
            AppLog.debugTagged("BTService ", "showToast failed : " + e.getMessage());
        }

    }

    /**
     * Without Feature101 only: when the stored firmware supports phone MAC and no MAC is stored
     * yet, the scooter is asked for it.
     */
    private void checkAndFetchPhoneMac() {
        if (!AppConfig.getInstance().isFeature101Enabled()) {
            FWVersionData fwVersion = AppConfig.getInstance().getScooterFwVersion();
            if (fwVersion != null && fwVersion.isSupportPhoneMac()) {
                String phoneMac = AppConfig.getInstance().getPhoneMac();
                if (phoneMac == null || phoneMac.length() == 0) {
                    this.requestPhoneMac();
                }

            } else {
                AppLog.error("BTService checkAndGetPhoneMac: skip (fw is null?) fw=" + fwVersion);
            }
        }
    }

    /**
     * Below API 30 the toast view's window visibility is read; from API 30 the callback flag is
     * used.
     */
    private boolean isToastShowing() {
        Toast toast = this.bleToast;
        if (toast == null) {
            return false;
        } else {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? toast.getView().getWindowVisibility() == View.VISIBLE : this.toastShowing;
        }
    }

    /**
     * Needs a default scooter MAC from the content provider and Bluetooth on. Without Feature101
     * the classic server thread is started once and reused. The BLE thread is torn down when not
     * paired and not forced, else kept only if it is advertising or initializing for the same MAC,
     * then made if missing. A widget start delays the connection check by 3 s.
     */
    private void startThreads(boolean fromWidget) {
        Bundle bundle = this.getContentResolver().call(SmartClientContract.CONTENT_URI, "method_get_default_scooter_mac", (String) null, (Bundle) null);
        if (bundle == null) {
            AppLog.warn("[BTService] startThreads:skip (can not fetch scooter data.");
        } else {
            String scooterMac = bundle.getString("data");
            if (scooterMac != null && scooterMac.length() > 0) {
                if (!isBtEnabled()) {
                    AppLog.warn("[BTService] startThreads:skip (isBtEnable is false)");
                    return;
                }

                try {
                    if (!AppConfig.getInstance().isFeature101Enabled()) {
                        Thread serverThread = this.btServerThread;
                        if (serverThread != null && serverThread.isAlive()) {
                            // A thread already connected replays onConnected to refresh engine
                            // state, except for widget starts.
                            if (this.btServerThread.isConnected() && !fromWidget) {
                                this.btServerListener.onConnected();
                            }
                        } else {
                            (this.btServerThread = new ClassicBtServerThread(scooterMac, this.btServerListener)).start();
                        }
                    } else {
                        AppLog.debug("[BTService] startThreads:skip BTServerThread check and create(isOnlyBle=true)");
                    }
                } catch (Exception e) {
                    AppLog.warn("[BTService] start thread fail. " + e + "," + Utils.getStackTrace(e));
                }

                try {
                    boolean bleEnabled = AppConfig.getInstance().isPeripheralSupport();
                    AppConfig.getInstance().isFeature101Enabled();
                    // Not paired and not forced: the BLE thread is stopped and no new one is made.
                    if (!BtBleManager.isPaired() && !this.forceBle) {
                        this.releaseAndStopAdvertise();
                        AppLog.debug("[BTService] stop ble thread, because isPaired is false, mBLEHandlerThread=" + this.bleHandlerThread);
                    } else if (bleEnabled) {
                        if (this.bleHandlerThread != null) {
                            boolean advertised = this.bleHandlerThread.isAdvertising();
                            boolean advertising = this.bleHandlerThread.isInitializing();
                            AppLog.debug("[BTService] ble thread release(check isAdvertisedSuccessed=" + advertised + ", isDoingAdvertising=" + advertising);
                            // A thread neither advertising nor starting to advertise is replaced.
                            if (!advertised && !advertising) {
                                this.bleHandlerThread.shutdown();
                                this.bleHandlerThread = null;
                            }
                        }

                        // A thread bound to another scooter's MAC is replaced too.
                        if (this.bleHandlerThread != null && (this.bleHandlerThread.getScooterMac() == null || !this.bleHandlerThread.getScooterMac().equals(scooterMac))) {
                            AppLog.debug("[BTService] ble thread release(mac different):" + this.bleHandlerThread.getScooterMac() + "," + scooterMac);
                            this.bleHandlerThread.shutdown();
                            this.bleHandlerThread = null;
                        }

                        // Does nothing when a thread survived the checks above.
                        this.initAndStartAdvertise();
                        this.initChangeKeyThread();
                    }

                    if (this.bleHandlerThread != null) {
                        if (!fromWidget) {
                            this.bleHandlerThread.scheduleConnectionCheck(0);
                        } else {
                            this.bleHandlerThread.scheduleConnectionCheck(3000);
                        }
                    }

                    if (!AppConfig.getInstance().isFeature101Enabled() && this.serviceHandlerThread == null) {
                        AppLog.debug("[BTService] create BTServiceHandlerThread() for ax");
                        // The thread starts itself in its constructor.
                        this.serviceHandlerThread = new ScooterBTService.ServiceHandlerThread(this, "ScooterBtSvrHT");
                    }
                } catch (Exception e) {
                    AppLog.warn("[BTService] start thread fail. " + e + "," + Utils.getStackTrace(e));
                } catch (NoClassDefFoundError e) {
                    AppLog.warn("[BTService] start thread fail2. " + e + "," + Utils.getStackTrace(e));
                }

            } else {
                AppLog.warn("[BTService] startThreads:skip (scooter data null.");
            }
        }
    }

    private void setConnectStateEmitter(ObservableEmitter<Boolean> emitter) {
        this.connectStateEmitter = emitter;
    }

    /**
     * Stops FOTA first, then the classic send queue, the classic link, data collection, wet mode
     * and the renew; the BLE thread is left to releaseAndStopAdvertise.
     */
    private void stopThreads() {
        AppLog.debug("[BTService] stopThreads+," + this.btServerThread + "," + this.dataThread + "," + this.serviceHandlerThread);
        this.stopPhoneFota();
        if (this.serviceHandlerThread != null) {
            // Quits through a queued message, so sends already queued are processed before the
            // looper stops.
            this.serviceHandlerThread.quitThread();
            this.serviceHandlerThread = null;
        }

        if (this.btServerThread != null) {
            this.btServerThread.cancel();
            this.btServerThread = null;
        }

        if (this.dataThread != null) {
            this.dataThread.stopCollecting();
            this.dataThread = null;
        }

        if (this.extraStatusThread != null) {
            this.extraStatusThread.release();
            this.extraStatusThread = null;
        }

        this.stopRenewObcPolicy();
    }

    /**
     * Posted to the main looper: the stored parking location is cleared, then a new one is
     * fetched.
     */
    private void updateParkingCard() {
        AppLog.debugTagged("BTService ", "updateParkingCard");
        (new Handler(Looper.getMainLooper())).post(() -> {
            ParkingCard.cleanParkingLocation();
            ParkingCard.tryToGetParkingLocation();
        });
    }

    /**
     * Each callback gets its own hashCode as id, the event and the current time; runs on the
     * caller's thread.
     */
    private void notifyPacketCallbacks(Object event) {
        for (ObjectCallback callback : this.packetCallbacks) {
            callback.onEvent(callback.hashCode(), event, System.currentTimeMillis());
        }
    }

    private void notifyConnectionChanged(boolean connected) {
        AppLog.debugTagged("ConnectStateObservable", "notifyConnectionStatusChanged : " + connected + ", Current looper : " + Looper.myLooper());
        this.emitConnectionState(connected);
    }

    /**
     * Skips when no subscriber has connected yet or the emitter is disposed.
     */
    private void emitConnectionState(boolean connected) {
        if (this.connectStateEmitter != null && !this.connectStateEmitter.isDisposed()) {
            this.connectStateEmitter.onNext(connected);
        }

    }

    /**
     * Runs only while the default scooter's change-key result is 0: makes the thread once and
     * registers the connectivity receiver once.
     */
    private void initChangeKeyThread() {
        ScooterData scooter = AppConfig.getInstance().getDefScooter();
        if (AppConfig.getInstance().getChangeKeyResult(scooter.getId()) == 0) {
            if (this.changeKeyThread == null) {
                this.changeKeyThread = new ChangeKeyThread(this);
            }

            if (this.networkReceiver == null) {
                this.networkReceiver = new ConnectionStateReceiver();
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                this.registerReceiver(this.networkReceiver, filter);
            }
        }

    }

    /**
     * Reads six bytes and prints them in reverse order as an upper-case MAC; for example 01 02 03
     * 04 05 06 gives "06:05:04:03:02:01". Fewer than six bytes end the stream early and return
     * null.
     */
    private String parseDataToMac(byte[] data) {
        try {
            LittleEndianDataInputStream stream = new LittleEndianDataInputStream(new ByteArrayInputStream(data));
            byte byte0 = stream.readByte();
            byte byte1 = stream.readByte();
            byte byte2 = stream.readByte();
            byte byte3 = stream.readByte();
            byte byte4 = stream.readByte();
            byte byte5 = stream.readByte();
            return String.format("%02X:%02X:%02X:%02X:%02X:%02X", 255 & byte5, 255 & byte4, 255 & byte3, 255 & byte2, 255 & byte1, 255 & byte0);
        } catch (Exception e) {
            AppLog.error("BTService parseDataToMac:" + e + "," + Utils.getStackTrace(e));
            return null;
        }
    }

    /**
     * Exceptions, such as a receiver that was never registered, are only logged.
     */
    private void unregisterBtStateReceiver(BtStateReceiver receiver) {
        try {
            this.unregisterReceiver(receiver);
        } catch (Exception e) {
            AppLog.error("[BTService] DeInitBtStateReceiver" + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * Clears the field after unregistering so a later register call can make a new receiver.
     */
    private void unregisterLocaleReceiver() {
        try {
            if (this.localeReceiver != null) {
                this.unregisterReceiver(this.localeReceiver);
                this.localeReceiver = null;
            } else {
                AppLog.error("[BTService] DeInitLocaleChangeReceiver: skip (mLangReceiver is null)");
            }
        } catch (Exception e) {
            AppLog.error("[BTService] DeInitBtStateReceiver" + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * Only when no renew is running: with network, asks the handler (4099, arg1 6) to start an
     * automatic renew on the main thread; without network, raises the re-plug warning and charger
     * action.
     */
    private void processRenewPolicy(String chargerStatus) {
        try {
            if (this.renewPolicyThread == null) {
                boolean isAvailable = Utils.isNetworkAvailable(this);
                AppLog.debug("BTService  obc#processRenewPolicy (chargerstatus is " + chargerStatus + " and connected=" + isAvailable + "," + this.renewPolicyThread);
                if (isAvailable) {
                    Message message = Message.obtain((Handler) null, 4099);
                    message.arg1 = 6;
                    this.ecuMessenger.send(message);
                } else {
                    ObcWarningCard.notify(ObcWarningCard.PLEASE_RE_PLUG_CHARGER);
                    ObcManager.getInstance().sendChargerAction(this, ObcManager.ObcState.WAR);
                }
            } else {
                AppLog.warn("BTService  obc#processRenewPolicy:skip (chargerstatus is " + chargerStatus + " and BTService already try to do renew)");
            }
        } catch (Exception e) {
            AppLog.error("BTService processRenewPolicy1: " + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * Failures are only logged, so the service still starts without Bluetooth state updates.
     */
    private void registerBtStateReceiver(BtStateReceiver receiver) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.registerReceiver(receiver, filter);
        } catch (Exception e) {
            AppLog.error("[BTService] InitBtStateReceiver" + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * Shared disconnect work: the next connection asks time format again, the disconnect time is
     * saved, Ax0 firmware below MR3_1 re-arms DisConnectAlarm, data collection stops and a
     * connection check runs in 5 s.
     */
    private void processDisconnectFromUnlock() {
        AppLog.warn("[BTService] processWhenScooterDisconnFromUnlock:, prev=" + this.btBleManager.getBtConnectionState() + "(bt_con=0, bt_discon=1)");
        this.timeFormatPending = true;
        AppConfig.getInstance().setBtBleDisconnectTime(System.currentTimeMillis());
        if (CustomizeMgr.getInstance().isTypeAx0()) {
            FWVersionData fwVersion = AppConfig.getInstance().getScooterFwVersion();
            if (fwVersion != null && !fwVersion.isEqualOrLargerThanMR3_1()) {
                // Cancelling before setting keeps a single pending alarm.
                DisConnectAlarm.cancelAlarm(AppConfig.getInstance().getContext());
                DisConnectAlarm.setAlarm(AppConfig.getInstance().getContext());
            }
        }

        if (this.dataThread != null) {
            this.dataThread.stopCollecting();
        }

        this.checkConnected(5000);
    }

    /**
     * On a locale change the FCM token is unregistered and then registered again, whether
     * unregistration succeeded or failed; a second register call is skipped while a receiver
     * exists.
     */
    private void registerLocaleReceiver() {
        if (this.localeReceiver == null) {
            this.localeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        AppLog.debug("[BTService][LangReceiver] InitLocaleChangeReceiver:onReceive():" + intent);
                        GoogleFirebaseMessagingService.unregisterFcmTokenWithListener(new WebApiTask2.Callback() {
                            @Override
                            public void onFail(ErrorData data) {
                                AppLog.debug("[BTService][LangReceiver] unregister:onFail:");
                                GoogleFirebaseMessagingService.registerFcmToken();
                            }

                            @Override
                            public void onSuccess(Object result) {
                                AppLog.debug("[BTService][LangReceiver] unregister:onSuccess:");
                                GoogleFirebaseMessagingService.registerFcmToken();
                            }
                        });
                    } catch (Exception e) {
                        AppLog.error("[BTService] LangReceiver:" + e + "," + Utils.getStackTrace(e));
                    }

                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            this.registerReceiver(this.localeReceiver, filter);
        } else {
            AppLog.error("[BTService] InitLocaleChangeReceiver: skip (mLangReceiver is not null)");
        }

    }

    /**
     * Restarts data collection with a new InfoCollectThread, resets change-key retries and cancels
     * the disconnect alarm. A separate thread waits 5 s, then asks time format unless a key change
     * is active or security boost validation is showing or pending.
     */
    private void onScooterConnected() {
        if (this.dataThread != null && this.dataThread.isAlive()) {
            this.dataThread.stopCollecting();
        }

        this.dataThread = new InfoCollectThread(this, this.ecuMessenger);
        this.dataThread.start();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000L);
                    if (ScooterBTService.this.changeKeyThread != null && ScooterBTService.this.changeKeyThread.isActive()) {
                        AppLog.debug("adjustScooterTimeFormat:skip:" + String.valueOf(ScooterBTService.this.changeKeyThread));
                    } else if (!NaviUtils.isSecurityBoostValidatePageActive() && !AppConfig.getInstance().isSecurityBoostValidatePage()) {
                        ScooterBTService.this.adjustTimeFormat();
                    } else {
                        AppLog.debug("adjustScooterTimeFormat:skip: isSecurityBoostValidatePageActivity=" + NaviUtils.isSecurityBoostValidatePageActive() + ",isShowSecurityBsValidatePage=" + AppConfig.getInstance().isSecurityBoostValidatePage());
                    }
                } catch (Exception e) {
                    AppLog.error("adjustScooterTimeFormat:" + e + "," + Utils.getStackTrace(e));
                }

            }
        })).start();
        if (this.changeKeyThread != null) {
            this.changeKeyThread.setRetryCount(0);
        }

        DisConnectAlarm.cancelAlarm(AppConfig.getInstance().getContext());
    }

    /**
     * Exceptions from the BLE thread are only logged.
     */
    private void restartAdvertise() {
        try {
            if (this.bleHandlerThread != null) {
                this.bleHandlerThread.restartAdvertising();
            } else {
                AppLog.error("BTService reStartAdvertise() skip (mBLEHandlerThread is null)");
            }
        } catch (Exception e) {
            AppLog.error("reStartAdvertise:" + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * Resets, then shuts the BLE thread and drops it; a later initAndStartAdvertise makes a new
     * one.
     */
    private void releaseAndStopAdvertise() {
        try {
            if (this.bleHandlerThread != null) {
                this.bleHandlerThread.reset();
                this.bleHandlerThread.shutdown();
                this.bleHandlerThread = null;
            } else {
                AppLog.error("BTService releaseAndStopAdvertise() skip (mBLEHandlerThread is null)");
            }
        } catch (Exception e) {
            AppLog.error("releaseAndStopAdvertise:" + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * Sends what 160 with arg1 14 through the handler's default branch, which reads only the
     * payload and sendBle, here false.
     */
    private void requestTimeFormat() {
        try {
            Message message = new Message();
            message.what = 160;
            message.arg1 = 14;
            ChargerPayload payload = BtCommandSet.getSettingCmd(160, 14);
            message.getData().putParcelable("data", payload);
            this.ecuMessenger.send(message);
        } catch (RemoteException e) {
            AppLog.warn("[BTService] getScooterTimeFormat fail." + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * Makes and starts the BLE thread for the default scooter's BT MAC only when none exists and
     * the SDK is 21 or newer; Errors are caught as well as Exceptions.
     */
    private void initAndStartAdvertise() {
        try {
            int sdk = Build.VERSION.SDK_INT;
            if (this.bleHandlerThread == null && sdk >= Build.VERSION_CODES.LOLLIPOP) {
                String btMac = AppConfig.getInstance().getDefScooter().getBtMac();
                this.bleHandlerThread = new ScooterBleThread(this, btMac, "BleThd", this.bleListener);
                this.bleHandlerThread.startAdvertise();
            } else {
                AppLog.warn("[BTService] initAndStartAdvertise: mBLEHandlerThread is not null:" + this.bleHandlerThread + ", sdk=" + sdk);
            }
        } catch (Exception e) {
            AppLog.error("initAndStartAdvertise:" + e + "," + Utils.getStackTrace(e));
        } catch (Error e) {
            AppLog.error("initAndStartAdvertise:" + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * Copies the client list under its lock and sends outside it, so registration is not held up
     * by slow clients; clients whose send throws are removed afterwards under the lock. arg1
     * carries the subcommand.
     */
    private void sendToClients(int what, int arg1, byte[] data) {
        ArrayList<Messenger> clients = clientMessengers;
        if (clients == null) {
            return;
        }
        synchronized (clients) {
            clients = new ArrayList<>(clients);
        }
        ArrayList<Messenger> failedClients = null;

        for (Messenger messenger : clients) {
            Message message = new Message();
            Bundle bundle = message.getData();
            if (bundle == null) {
                return;
            }

            message.what = what;
            message.arg1 = arg1;
            bundle.putParcelable("data", new ChargerPayload(data));
            AppLog.debug("[BTService] send msg back to client. cmd: " + what + ", size: " + data.length);
            if (messenger != null) {
                try {
                    messenger.send(message);
                } catch (Exception e) {
                    AppLog.warn("[BTService] send packet to client fail. " + e);
                    if (failedClients == null) {
                        failedClients = new ArrayList<>();
                    }

                    failedClients.add(messenger);
                }
            }
        }

        if (failedClients != null) {
            synchronized (clientMessengers) {
                for (Messenger messenger : failedClients) {
                    clientMessengers.remove(messenger);
                }
            }
        }
    }

    /**
     * False when there is no adapter, it is off, or the check throws.
     */
    public static boolean isBtEnabled() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                AppLog.debug("[BTService] isBtEnable():false (Adapter is null)");
                return false;
            } else if (!adapter.isEnabled()) {
                AppLog.debug("[BTService] isBtEnable():false");
                return false;
            } else {
                AppLog.debug("[BTService] isBtEnable():true");
                return true;
            }
        } catch (Exception e) {
            AppLog.debug("[BTService] isBtEnable():" + e + "," + Utils.getStackTrace(e));
            return false;
        }
    }

    /**
     * True only when a default scooter exists and its change-key result is 1; any exception gives
     * false.
     */
    public static boolean isChangeKeySuccess() {
        try {
            ScooterData scooter = AppConfig.getInstance().getDefScooter();
            if (scooter != null && AppConfig.getInstance().getChangeKeyResult(scooter.getId()) == 1) {
                return true;
            }
        } catch (Exception e) {
            AppLog.error("isChangeKeySuccess:" + e + "," + Utils.getStackTrace(e));
        }

        return false;
    }

    protected boolean isBtConnected() {
        return this.btBleManager.isBtConnected();
    }

    public void setEcuBtVersion(byte[] version) {
        if (this.bleHandlerThread == null) {
            AppLog.warn(" setSecuritKey mBLEHandlerThread is null");
        } else {
            this.bleHandlerThread.setEcuVersion(version);
        }
    }

    protected boolean isDisconnected() {
        return this.btBleManager.isDisconnected(this);
    }

    /**
     * From API 26 the service goes foreground with notification 22 on channel
     * galmetia_default_service_notify. onStartCommand checks that same id and channel. Tapping the
     * notification opens the channel's settings, and below API 26 nothing is done.
     */
    public void setForegroundService(boolean enable) {
        int sdk = Build.VERSION.SDK_INT;
        AppLog.debug("BTService setForegroundService:" + enable + "," + sdk);
        if (!enable) {
            // Passing true also removes the notification.
            this.stopForeground(true);
        } else if (sdk >= Build.VERSION_CODES.O) {
            String packageName = AppConfig.getInstance().getContext().getPackageName();
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, "galmetia_default_service_notify");
            // The request code is the current time cut to an int.
            PendingIntent pendingIntent = PendingIntentUtil.getActivity(AppConfig.getInstance().getContext(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            String text = this.getResources().getString(R.string.android_os_notification_running_in_background);
            Notification.BigTextStyle style = new Notification.BigTextStyle();
            style.bigText(text);
            Notification notification = (new Notification.Builder(this, "galmetia_default_service_notify")).setContentText(text).setSmallIcon(R.drawable.notificate_icon_go).setContentIntent(pendingIntent).setStyle(style).build();
            this.startForeground(22, notification);
        } else {
            AppLog.debug("setForegroundService:skip(sdk version smaller than O)" + sdk);
        }

    }

    /**
     * Sends the engine auto-start setting as what -61; sendBle chooses between forced BLE and
     * routing by state in onSendPacket.
     */
    protected void sendEngineAutoStart(boolean sendBle, boolean enable) {
        if (this.ecuMessenger == null) {
            AppLog.warn(" getFWVersion mMessenger is null");
        } else {
            try {
                byte[] command = BtCommandSet.setBoolSettingCmd(enable);
                Message message = Message.obtain((Handler) null, -61);
                message.getData().putParcelable("data", new ChargerPayload(command));
                message.getData().putBoolean("sendBle", sendBle);
                this.ecuMessenger.send(message);
            } catch (Exception e) {
                AppLog.error("getFWVersion:" + e + "," + Utils.getStackTrace(e));
            }

        }
    }

    /**
     * Returns false for a callback already present, so each listener is called once per event.
     */
    public boolean addCallback(ObjectCallback callback) {
        return this.packetCallbacks.contains(callback) ? false : this.packetCallbacks.add(callback);
    }

    protected boolean isPaired() {
        return BtBleManager.isPaired();
    }

    /**
     * Stores the flag, then sends it over BLE if a BLE device is connected, else over classic if
     * connected, else only stores it.
     */
    public void setEngineAutoStart(boolean enable) {
        engineAutoStart = enable;
        if (this.isBleConnected()) {
            this.sendEngineAutoStart(true, enable);
        } else if (this.btBleManager.isBtConnected()) {
            this.sendEngineAutoStart(false, enable);
        }

    }

    protected boolean isPairedWith(String mac) {
        return BtBleManager.isPairedWith(mac);
    }

    public void setSecurityKey(byte[] key) {
        if (this.bleHandlerThread == null) {
            AppLog.warn(" setSecuritKey mBLEHandlerThread is null");
        } else {
            this.bleHandlerThread.sendSecurityKey(key);
        }
    }

    /**
     * False both when the engine is off and when its state is unknown, since only value 1 counts
     * as on.
     */
    public boolean isScooterEngineOn() {
        if (!this.isScooterUnlockedConnect()) {
            AppLog.debug("BTService  isScooterEngineOn is unknown (unlocked connect is false)");
            return false;
        } else {
            int engineStatus = FotaManager.getInstance().getEngineStatus();
            AppLog.debug("BTService isScooterEngineOn:" + engineStatus + "(Off=0,On=1,Unkown=-1,Lock=2)");
            return engineStatus == 1;
        }
    }

    /**
     * Stops any running security boost worker first, then starts mode 1 with the PIN and returns
     * whether the key request started.
     */
    public boolean setupSecurityBoost(String pinCode, SecurityBoostThread.SecurityBoostListener listener) {
        AppLog.debug("SecuBost setupSecurityBoost+");
        this.stopSecurityBsThread();
        this.securityBoostThread = new SecurityBoostThread(this, listener, 1);
        this.securityBoostThread.setPinCode(pinCode);
        boolean started = this.securityBoostThread.startGetKey();
        AppLog.debug("SecuBost setupSecurityBoost-" + started);
        return started;
    }

    /**
     * Lock command 0 unless a handle lock is asked for or forced; then 14 only with firmware
     * support and app feature 28, else it falls back to 0. The toast shows which lock was sent,
     * and the packet is forced over BLE.
     */
    protected boolean bleLock(boolean handleLock) {
        try {
            if (this.bleHandlerThread == null) {
                AppLog.warn(" bleBleUnlock mBLEHandlerThread is null");
                return false;
            } else {
                this.uiHandler.postDelayed(this.unlockTimeoutTask, 2500L);
                byte[] command = BtCommandSet.getStatusCmd((byte) 0);
                if (!handleLock) {
                    handleLock = isHandleLockForced();
                }

                if (handleLock) {
                    Firmware firmware = FirmwareFactory.getFirmware();
                    boolean featureEnabled = CustomizeMgr.getInstance().hasAppFeature(28);
                    if (firmware != null && firmware.isSpecificHandleLockSupported() && featureEnabled) {
                        command = BtCommandSet.getStatusCmd((byte) 14);
                        this.showHandleLockToast(true);
                    } else {
                        AppLog.debug("handle_lock: skip(not support)" + firmware + "," + featureEnabled);
                        this.showHandleLockToast(false);
                    }
                } else {
                    this.showHandleLockToast(false);
                }

                Message message = Message.obtain((Handler) null, -76);
                message.getData().putParcelable("data", new ChargerPayload(command));
                message.getData().putBoolean("sendBle", true);
                this.ecuMessenger.send(message);
                return true;
            }
        } catch (Exception e) {
            AppLog.error("bleLock:" + e + "," + Utils.getStackTrace(e));
            return false;
        }
    }

    /**
     * Without Feature101 any connected BLE device counts as locked connect; with it btBleManager
     * decides.
     */
    public boolean isScooterLockedConnect() {
        if (!AppConfig.getInstance().isFeature101Enabled()) {
            if (this.bleHandlerThread == null) {
                AppLog.warn("[BTService] isScooterLockedConnect: false (mBLEHandlerThread is null)");
                return false;
            } else if (this.bleHandlerThread.isNoDeviceConnected()) {
                AppLog.warn("[BTService] isScooterLockedConnect: false (isDisConnect)");
                return false;
            } else {
                AppLog.warn("[BTService] isScooterLockedConnect: true");
                return true;
            }
        } else if (this.btBleManager == null) {
            AppLog.warn("[BTService] isScooterLockedConnect: false (mBtBleManager is null)");
            return false;
        } else {
            return this.btBleManager.isLockedConnect();
        }
    }

    /**
     * Same as setupSecurityBoost, with account and password set for user authentication before the
     * PIN.
     */
    public boolean setupSecurityBoostWithUserAuthen(String pinCode, String account, String password, SecurityBoostThread.SecurityBoostListener listener) {
        AppLog.debug("SecuBost setupSecurityBoostWithUserAuthen+");
        this.stopSecurityBsThread();
        this.securityBoostThread = new SecurityBoostThread(this, listener, 1);
        this.securityBoostThread.setAuthInfo(true, account, password);
        this.securityBoostThread.setPinCode(pinCode);
        boolean started = this.securityBoostThread.startGetKey();
        AppLog.debug("SecuBost setupSecurityBoostWithUserAuthen-" + started);
        return started;
    }

    protected void bleOpenTrunk() {
        if (this.bleHandlerThread == null) {
            AppLog.warn(" bleOpenTrunk mBLEHandlerThread is null");
        } else {
            this.bleHandlerThread.openTrunk();
        }
    }

    public boolean isScooterUnlockedConnect() {
        if (this.btBleManager == null) {
            AppLog.warn("[BTService] isScooterUnlockedConnect: mBtBleManager is null");
            return false;
        } else {
            return this.btBleManager.isUnlockedConnect();
        }
    }

    /**
     * Toasts are shown from the main looper.
     */
    protected void showHandleLockToast(final boolean handleLock) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                int messageId = handleLock ? R.string.scooter_handlebar_locked_toast : R.string.scooter_locked_toast;
                String message = ScooterBTService.this.getString(messageId);
                if (message == null) {
                    AppLog.debug("[BTService] showHandleLockToast skip (string is null)");
                } else {
                    Toast.makeText(ScooterBTService.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Returns the BLE thread's unlock result; false when there is no thread.
     */
    protected boolean bleUnlock() {
        if (this.bleHandlerThread == null) {
            AppLog.warn(" bleBleUnlock mBLEHandlerThread is null");
            return false;
        } else {
            this.uiHandler.postDelayed(this.unlockTimeoutTask, 2500L);
            return this.bleHandlerThread.requestUnlock();
        }
    }

    public boolean isSecurityBoostIdle() {
        return this.securityBoostThread == null;
    }

    protected void showToast(final int messageId) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScooterBTService.this.getApplicationContext(), ScooterBTService.this.getString(messageId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces any running FOTA worker and starts it by asking for a key; a later 181 reply
     * completes the key while isKeySent is true.
     */
    public void startPhoneFota(FotaPhoneThread.FotaCallback callback) {
        AppLog.debug("[BTService] startPhoneFota+" + this.ecuMessenger);
        stopPhoneFota();
        phoneFotaThread = new FotaPhoneThread(this, callback);
        phoneFotaThread.sendGetKey(this.ecuMessenger);
        AppLog.debug("[BTService] startPhoneFota-");
    }

    /**
     * Asks smart start unlock status only when the engine is not on, the scooter is
     * unlocked-connected, security boost is not locked, the firmware supports smart wet mode and
     * app feature 27 is present.
     */
    protected void checkSmartWetModeStatus() {
        try {
            boolean engineOn = this.isScooterEngineOn();
            boolean unlockedConnect = this.isScooterUnlockedConnect();
            boolean securityBoostLocked = AppConfig.getInstance().isSecurityBoostLocked();
            if (!engineOn && unlockedConnect && !securityBoostLocked) {
                Firmware firmware = FirmwareFactory.getFirmware();
                if (firmware != null && firmware.isSmartWetModeSupported()) {
                    if (CustomizeMgr.getInstance().hasAppFeature(27)) {
                        this.requestSmartStartUnlockStatus();
                    } else {
                        AppLog.debug("BTService  getSmartStartUnlockStatus:skip (AppFeature is 0)");
                    }
                } else {
                    AppLog.debug("BTService  getSmartStartUnlockStatus:skip (fw is wrong)" + firmware);
                }
            } else {
                AppLog.debug("BTService  getSmartStartUnlockStatus:skip (state is wrong) engineOn=" + engineOn + ", unlockcon=" + unlockedConnect + ", secubstLock=" + securityBoostLocked);
            }
        } catch (Exception e) {
            AppLog.error("BTService getSmartWetModeStatus:" + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * True when any widget action extra is present; a null intent gives false.
     */
    public boolean isFromWidget(Intent intent) {
        if (intent == null) {
            return false;
        } else if (intent.hasExtra("doOpenTrunk")) {
            return true;
        } else if (intent.hasExtra("doOpenTrunk")) {
            return true;
        } else if (!intent.hasExtra("doUnLock") && !intent.hasExtra("doLock")) {
            if (intent.hasExtra("doSecurityBs")) {
                return true;
            } else if (intent.hasExtra("doSecurityBsTips")) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns false without a BLE thread; otherwise the thread's scheduling result.
     */
    public boolean checkConnected(int delay) {
        if (this.bleHandlerThread == null) {
            AppLog.warn(" checkConnected mBLEHandlerThread is null");
            return false;
        } else {
            return this.bleHandlerThread.scheduleConnectionCheck(delay);
        }
    }

    /**
     * Stops, quits and drops the FOTA worker; does nothing when there is none.
     */
    public void stopPhoneFota() {
        AppLog.debug("[BTService][Fota] stopPhoneFota+" + this.phoneFotaThread);
        if (this.phoneFotaThread != null) {
            this.phoneFotaThread.stopFota();
            this.phoneFotaThread.quit();
            this.phoneFotaThread = null;
        }

        AppLog.debug("[BTService][Fota] stopPhoneFota-");
    }

    /**
     * Null or empty data reads as code 0; code 8 notifies callbacks with "FindScooterNotify".
     */
    public void checkFindScooterNotify(byte[] data) {
        byte notifyCode = 0;
        if (data != null && data.length != 0) {
            notifyCode = data[0];
        }

        AppLog.debug("[BLEThd][BTService] checkFindScooterNotify: cmd=" + notifyCode + ", packet=" + Utils.bytesToHex(data));
        if (notifyCode == 8) {
            this.notifyPacketCallbacks("FindScooterNotify");
        }

    }

    /**
     * Always returns true. Before releasing, a renew with policy 1 while Bluetooth is off raises a
     * re-plug warning; thread and caller are then cleared even if none existed.
     */
    protected boolean stopRenewObcPolicy() {
        try {
            AppLog.debug("BTService obc#stopRenewObcPolicy() tid=" + Thread.currentThread().getId() + ", Thread=" + this.renewPolicyThread + ", Caller=" + this.renewCallback + ", RefreshAction=" + ObcManager.getInstance().getState());
            if (this.renewPolicyThread != null) {
                if (this.renewPolicyThread.renewPolicy == 1 && !isBtEnabled()) {
                    ObcWarningCard.notify(ObcWarningCard.PLEASE_RE_PLUG_CHARGER);
                    ObcManager.getInstance().sendChargerAction(this, ObcManager.ObcState.WAR);
                } else {
                    AppLog.debug("BTService obc#stopRenewObcPolicy() mRenewPolicy=" + this.renewPolicyThread.renewPolicy);
                }
            }

            if (this.renewPolicyThread != null) {
                this.renewPolicyThread.release();
            }

            this.renewPolicyThread = null;
            this.renewCallback = null;
        } catch (Exception e) {
            AppLog.error("stopRenewObcPolicy:" + e + "," + Utils.getStackTrace(e));
        }
        return true;
    }

    /**
     * Null or empty data reads as code 0, which posts nothing.
     */
    public void checkProximityAutoOff(byte[] data) {
        byte notifyCode = 0;
        if (data != null && data.length != 0) {
            notifyCode = data[0];
        }

        AppLog.debug("[BLEThd][BTService] checkProximityAutoOff: cmd=" + notifyCode + ", packet=" + Utils.bytesToHex(data));
        // Code 5 posts notification 21.
        if (notifyCode == 5) {
            // The notification opens MainActivity as single top and is removed once tapped.
            TrackHelper.logTrackAction("Proximity_locked", "Display");
            Intent intent = new Intent(AppConfig.getInstance().getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Utils.showNotificationWithIntent(this.getString(R.string.notification_title), this.getString(R.string.proximity_scooter_locked_notification), 21, intent, PendingIntent.FLAG_CANCEL_CURRENT, Notification.FLAG_AUTO_CANCEL);
        }

    }

    /**
     * Stops, quits and drops the worker; does nothing when there is none.
     */
    public void stopSecurityBsThread() {
        AppLog.debug("SecuBost stopSecurityBsThread+" + this.securityBoostThread);
        if (this.securityBoostThread != null) {
            this.securityBoostThread.stopSecurityBoost();
            this.securityBoostThread.quit();
            this.securityBoostThread = null;
        }

        AppLog.debug("SecuBost stopSecurityBsThread-");
    }

    /**
     * Code 4 posts notification 20 whose intent carries proximity_enable 1; updateProximityStatus
     * cancels it once the status is other than 3.
     */
    public void checkProximityTimeout(byte[] data) {
        byte notifyCode = 0;
        if (data != null && data.length != 0) {
            notifyCode = data[0];
        }

        AppLog.debug("[BLEThd][BTService] checkProximityTimeout: cmd=" + notifyCode + ", packet=" + Utils.bytesToHex(data));
        if (notifyCode == 4) {
            Intent intent = new Intent(AppConfig.getInstance().getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("proximity_enable", 1);
            TrackHelper.logTrackAction("Proximity_timeout", "Display");
            Utils.showNotificationWithIntent(this.getString(R.string.notification_title), this.getString(R.string.proximity_timeout_notification), 20, intent, PendingIntent.FLAG_CANCEL_CURRENT, Notification.FLAG_AUTO_CANCEL);
        }

    }

    /**
     * Passes only if 3 s have gone since the last passing call, and only a pass moves the stored
     * time. For example a pass at 10000, a reject at 11500, then a pass at 13100 because 13100 -
     * 10000 = 3100. The abs makes a clock moved back by less than 3 s still count as too soon.
     */
    public boolean checkTime(String caller) {
        long now = System.currentTimeMillis();
        long elapsed = Math.abs(now - lastCommandTime);
        if (elapsed < 3000L) {
            AppLog.warn(caller + " cmdtime:" + lastCommandTime + "," + (now - lastCommandTime) + "," + elapsed);
            return false;
        } else {
            lastCommandTime = now;
            return true;
        }
    }

    /**
     * Same lock command choice as bleLock, sent without sendBle so onSendPacket routes it by
     * state.
     */
    protected boolean classicBtLock(boolean forceHandleLock) {
        try {
            byte[] command = BtCommandSet.getStatusCmd((byte) 0);
            if (!forceHandleLock) {
                forceHandleLock = isHandleLockForced();
            }

            if (forceHandleLock) {
                Firmware firmware = FirmwareFactory.getFirmware();
                boolean featureEnabled = CustomizeMgr.getInstance().hasAppFeature(28);
                if (firmware != null && firmware.isSpecificHandleLockSupported() && featureEnabled) {
                    command = BtCommandSet.getStatusCmd((byte) 14);
                    this.showHandleLockToast(true);
                } else {
                    AppLog.debug("handle_lock: skip(not support)" + firmware + "," + featureEnabled);
                    this.showHandleLockToast(false);
                }
            } else {
                this.showHandleLockToast(false);
            }

            Message message = Message.obtain((Handler) null, -76);
            message.getData().putParcelable("data", new ChargerPayload(command));
            this.ecuMessenger.send(message);
            return true;
        } catch (Exception e) {
            AppLog.error("classicBtLock:" + e + "," + Utils.getStackTrace(e));
            return false;
        }
    }

    /**
     * Any status other than 3 cancels the proximity-timeout notification 20.
     */
    public void updateProximityStatus(byte[] data) {
        byte status = 0;
        if (data != null && data.length != 0) {
            status = data[0];
        }

        AppLog.debug("[BLEThd][BTService] updateProximityStatus: cmd=" + status + ", packet=" + Utils.bytesToHex(data));
        if (status != 3) {
            Utils.cancelNotification(20);
        }

    }

    /**
     * Sends trunk command 2; returns true even when sending failed.
     */
    protected boolean classicBtOpenTrunk() {
        try {
            byte[] command = BtCommandSet.getStatusCmd((byte) 2);
            Message message = Message.obtain((Handler) null, -76);
            message.getData().putParcelable("data", new ChargerPayload(command));
            this.ecuMessenger.send(message);
        } catch (Exception e) {
            AppLog.error("classicBtOpenTrunk:" + e + "," + Utils.getStackTrace(e));
        }

        return true;
    }

    /**
     * Cancels the pending 4100 timeout, then maps data[0]: 0 not set, 1 set and unlocked, 2 and 4
     * set and locked, 3 set and unlocked without a broadcast; other values change nothing. Without
     * app feature 18 all flags reset and the scooter state becomes -1.
     */
    protected void updateSecurityBoostStatus(byte[] data, boolean forceNotify) {
        if (data == null) {
            AppLog.error("BTService updateSecurityBoostStatus: packet is null");
        } else {
            this.serviceHandler.removeMessages(4100);
            if (!CustomizeMgr.getInstance().hasAppFeature(18)) {
                AppLog.warn("BTService updateSecurityBoostStatus: set to unknow (isSecurityBoostFeatureBinAgree is false)");
                AppConfig.getInstance().setSecurityBoostSetted(false);
                AppConfig.getInstance().setSecurityBoostLocked(false);
                if (forceNotify) {
                    SecurityBoostThread.sendStatusBroadcast(this, 0);
                }

                AppConfig.getInstance().setSecurityBoostScooterState(-1);
            } else {
                if (data[0] == 0) {
                    AppConfig.getInstance().setSecurityBoostSetted(false);
                    AppConfig.getInstance().setSecurityBoostLocked(false);
                    if (forceNotify) {
                        SecurityBoostThread.sendStatusBroadcast(this, 0);
                    }

                    AppConfig.getInstance().setSecurityBoostScooterState(data[0]);
                } else if (data[0] == 1) {
                    AppConfig.getInstance().setSecurityBoostSetted(true);
                    AppConfig.getInstance().setSecurityBoostLocked(false);
                    if (forceNotify) {
                        SecurityBoostThread.sendStatusBroadcast(this, 1);
                    }

                    AppConfig.getInstance().setSecurityBoostScooterState(data[0]);
                    // State 1 also clears the validation lockout and refreshes the widget in 2 s.
                    SecurityBoostValidatePage.resetLockoutTimestamp();
                    this.updateWidgetDelayed();
                } else if (data[0] == 2) {
                    AppConfig.getInstance().setSecurityBoostSetted(true);
                    AppConfig.getInstance().setSecurityBoostLocked(true);
                    if (forceNotify) {
                        SecurityBoostThread.sendStatusBroadcast(this, 2);
                    }

                    AppConfig.getInstance().setSecurityBoostScooterState(data[0]);
                } else if (data[0] == 3) {
                    AppConfig.getInstance().setSecurityBoostSetted(true);
                    AppConfig.getInstance().setSecurityBoostLocked(false);
                    AppConfig.getInstance().setSecurityBoostScooterState(data[0]);
                } else if (data[0] == 4) {
                    AppConfig.getInstance().setSecurityBoostSetted(true);
                    AppConfig.getInstance().setSecurityBoostLocked(true);
                    if (forceNotify) {
                        SecurityBoostThread.sendStatusBroadcast(this, 2);
                    }

                    AppConfig.getInstance().setSecurityBoostScooterState(data[0]);
                }

            }
        }
    }

    public void clearKeyData() {
        if (this.bleHandlerThread == null) {
            AppLog.warn(" clearKeyData mBLEHandlerThread is null");
        } else {
            this.bleHandlerThread.reset();
        }
    }

    /**
     * Debounced: each call restarts the 2 s wait, so only the last request runs.
     */
    protected void updateWidgetDelayed() {
        this.uiHandler.removeCallbacks(this.updateWidgetTask);
        this.uiHandler.postDelayed(this.updateWidgetTask, 2000L);
    }

    /**
     * Clears the stored warning and error pairs to {0, 0}; a pair whose first value was non-zero
     * sends the matching charger action so the shown card updates.
     */
    protected void resetObcCards() {
        int[] warning = AppConfig.getInstance().getOnboardChargingWarnings();
        if (warning != null) {
            AppLog.debug("BTService  obc#resetWarningCard:" + Utils.intsToHex(warning));
            AppConfig.getInstance().setOnboardChargerWarning(new int[]{0, 0});
            if (warning[0] != 0) {
                ObcManager.getInstance().sendChargerAction(this, ObcManager.ObcState.WAR);
            }
        }

        int[] error = AppConfig.getInstance().getOnboardChargingErrors();
        if (error != null) {
            AppLog.debug("BTService  obc#resetErrorCard:" + Utils.intsToHex(error));
            AppConfig.getInstance().setOnboardChargerError(new int[]{0, 0});
            if (error[0] != 0) {
                ObcManager.getInstance().sendChargerAction(this, ObcManager.ObcState.ERR);
            }
        }

    }

    /**
     * Cancels a pending delayed update and runs one on the next main-loop turn.
     */
    protected void updateWidget() {
        this.uiHandler.removeCallbacks(this.updateWidgetTask);
        this.uiHandler.postDelayed(this.updateWidgetTask, 0L);
    }

    /**
     * 166 goes to processChargerInfo, 168 to the warning cards, 199 and 201 to 203 to the renew
     * thread, and 200 reports plug out, in or full and always asks charger status afterwards.
     */
    protected void processObcPacket(int command, int subCommand, byte[] data) {
        if (command != 166) {
            if (command != 168) {
                OnBoardChargerThread obcThread;
                switch (command) {
                    case 199:
                        obcThread = this.renewPolicyThread;
                        if (obcThread != null) {
                            obcThread.parseRandomNumberRes(data);
                        }
                        break;
                    case 200:
                        if (data[0] == 0) {
                            AppLog.debug("BTService obc#(0xC8)charger_out data=" + (int) data[0] + ", pre=" + ObcManager.getInstance().getState() + ObcManager.ObcState.stateNames);
                            ObcManager.getInstance().setState(this, ObcManager.ObcState.PG_OUT);
                        } else if (data[0] == 1) {
                            AppLog.debug("BTService obc#(0xC8)charger_in data=" + (int) data[0] + ", pre=" + ObcManager.getInstance().getState() + ObcManager.ObcState.stateNames);
                            this.resetObcCards();
                            ObcManager.getInstance().setState(this, ObcManager.ObcState.PG_IN);
                        } else if (data[0] == 2) {
                            AppLog.debug("BTService obc#(0xC8)charger_full data=" + (int) data[0] + ", pre=" + ObcManager.getInstance().getState() + ObcManager.ObcState.stateNames);
                            AppConfig.getInstance().setShowFullCharge(true);
                            Utils.showNotification(R.string.gcmobile_full_charge_os, 19);
                        }

                        this.requestChargerStatus();
                        break;
                    case 201:
                        obcThread = this.renewPolicyThread;
                        if (obcThread != null) {
                            obcThread.parseChargerValidationRes(data);
                        } else {
                            AppLog.warn("BTService obc#(0xC9)parseChargerValidationRes() skip (mObcHandlerThread is null)");
                        }
                        break;
                    case 202:
                        obcThread = this.renewPolicyThread;
                        if (obcThread != null) {
                            obcThread.parseChargerTokenDownloadRes(data, new boolean[]{false});
                        } else {
                            AppLog.warn("BTService obc#(0xCA)parseChargerTokenDownloadRes() skip (mObcHandlerThread is null)");
                        }
                        break;
                    case 203:
                        obcThread = this.renewPolicyThread;
                        if (obcThread != null) {
                            AppLog.warn("BTService obc#(0xCB)parseData=" + obcThread.parseExchangeData(data));
                        } else {
                            AppLog.warn("BTService obc#(0xCB)parseExchangeData() skip (mObcHandlerThread is null)");
                        }
                        break;
                    default:
                        break;
                }
            } else {
                int handled;
                // A recognised warning raises the card, a charger action and a status request.
                if (true == ObcWarningCard.notify(data)) {
                    ObcManager.getInstance().sendChargerAction(this, ObcManager.ObcState.WAR);
                    this.requestChargerStatus();
                    handled = 1;
                } else {
                    handled = 0;
                }

                // One fixed three-byte payload asks for status only when no warning card handled
                // it.
                if (data != null && data.length == 3 && data[0] == 1 && data[1] == -45 && data[2] == 39 && handled == 0) {
                    this.requestChargerStatus();
                }
            }
        } else {
            this.processChargerInfo(subCommand, data);
        }

    }

    public void validateSecurityBoost(String pinCode, SecurityBoostThread.SecurityBoostListener listener) {
        AppLog.debug("SecuBost validateSecurityBoost+");
        this.stopSecurityBsThread();
        this.securityBoostThread = new SecurityBoostThread(this, listener, 2);
        this.securityBoostThread.setPinCode(pinCode);
        this.securityBoostThread.startGetKey();
        AppLog.debug("SecuBost validateSecurityBoost-");
    }

    /**
     * Central handler for renumbered commands: the data thread sees every packet, each command
     * then updates state or drives a flow, and the packet is sent to clients unless a branch
     * clears forwardToClients (168, 160/14 and 163/23). Exceptions are only logged.
     */
    public void handlePacket(int command, int subCommand, byte[] data, boolean log) {
        try {
            boolean forwardToClients = true;
            if (data != null && log) {
                // Payloads of 200 bytes or more are logged without their data.
                if (data.length < 200) {
                    AppLog.warn("[BTService] Received packet key: " + command + "(0x" + Integer.toHexString(command) + "), type: " + subCommand + ", data: " + Utils.toHexString(data));
                } else {
                    AppLog.warn("[BTService] Received packet key: " + command + "(0x" + Integer.toHexString(command) + "), type: " + subCommand);
                }
            }

            if (this.dataThread != null) {
                this.dataThread.dispatchMessage(command, subCommand, data);
            }

            // A charger warning is handled as such; otherwise the learning, error and warning
            // cards are updated and the fault list (161) requested.
            if (command == 168) {
                if (true == ObcWarningCard.notify(data)) {
                    ObcManager.getInstance().sendChargerAction(this, ObcManager.ObcState.WAR);
                    this.requestChargerStatus();
                } else {
                    LearningNotificationCard.notify(data);
                    ErrorCard.notify(data);
                    WarningCard.notify(data);
                    BTCommandWaitReply faultRequest = new BTCommandWaitReply(161, null);
                    Message message = new Message();
                    message.what = 161;
                    message.getData().putParcelable("data", new ChargerPayload(faultRequest.buildSendPacket()));
                    this.ecuMessenger.send(message);
                }

                forwardToClients = false;
            } else if (command == 169) {
                BTCommandWaitReply faultRequest = new BTCommandWaitReply(161, null);
                Message message = new Message();
                message.what = 161;
                message.getData().putParcelable("data", new ChargerPayload(faultRequest.buildSendPacket()));
                this.ecuMessenger.send(message);
            } else if (command == 176) {
                ScooterBleThread bleThread = this.bleHandlerThread;
                if (bleThread != null) {
                    byte[] securityKey = bleThread.securityKey;
                    if (securityKey != null) {
                        byte[] writeCommand = BtCommandSet.getWriteDataCmd(SecurityKeyHelper.getChallengeData(data, securityKey));
                        Message message = new Message();
                        message.what = -79;
                        message.getData().putParcelable("data", new ChargerPayload(writeCommand));
                        this.ecuMessenger.send(message);
                    }
                }
            } else if (command == 181) {
                if (this.changeKeyThread != null) {
                    AppLog.debug("ch_key CMD_BT_COMMAND_PROVIDE_RANDOM_NUMBER1:" + this.changeKeyThread.isActive());
                }

                if (this.phoneFotaThread != null) {
                    AppLog.debug("fota CMD_BT_COMMAND_PROVIDE_RANDOM_NUMBER2:" + this.phoneFotaThread.isKeySent());
                }

                // The random number goes to an active key change, which is followed by FOTA status
                // and phone MAC requests; otherwise to a FOTA worker waiting for its key.
                if (this.changeKeyThread != null && this.changeKeyThread.isActive()) {
                    this.changeKeyThread.handleRandomNumber(data);
                    this.requestFotaStatus();
                    this.checkAndFetchPhoneMac();
                } else if (this.phoneFotaThread != null && this.phoneFotaThread.isKeySent()) {
                    this.phoneFotaThread.finishGetKey(data);
                }
            } else if (command == 182) {
                AppLog.debug("ch_key  CMD_BT_PHONE_SECURITY_KEY:" + this.changeKeyThread);
                if (this.changeKeyThread != null) {
                    this.changeKeyThread.handlePhoneSecurityKey(data);
                    // After the phone key is handled, a connection broadcast goes out and the
                    // service moves to the foreground.
                    ScooterBleThread.sendConnectionBroadcast(this, 1);
                    this.setForegroundService(true);
                }
            } else if (command == 187) {
                if (this.phoneFotaThread == null) {
                    AppLog.debug("BLECommandData.BTUiCommandType.CMD_BT_BBi:");
                } else if (this.phoneFotaThread.handleValidationResponse(data)) {
                    AppLog.debug("BLECommandData.BTUiCommandType.CMD_BT_BBi: pass, do upload bin file");
                    this.phoneFotaThread.requestUpload();
                } else {
                    AppLog.debug("BLECommandData.BTUiCommandType.CMD_BT_BBi: fail, isDoingResumeFota=" + this.phoneFotaThread.isResuming());
                    if (this.phoneFotaThread.isResuming()) {
                        this.phoneFotaThread.clearResumeData();
                        this.phoneFotaThread.sendGetKey(this.ecuMessenger);
                    }
                }
            } else if (command == 188) {
                if (data != null && data.length > 4) {
                    // Bytes 0 to 3 are a little-endian ack index and byte 4 the ack state; for
                    // example 02 01 00 00 01 gives index 258 and state 1. The FOTA worker picks
                    // them up through waitingAck.
                    int ackIndex = (data[0] & 0xff) + (data[1] & 0xff) * 256 + (data[2] & 0xff) * 65536 + (data[3] & 0xff) * 16777216;
                    int ackState = data[4] & 0xff;
                    AppLog.debug("BLECommandData.BTUiCommandType.CMD_BT_BCi:" + command + ", type: " + subCommand + ", data: " + Utils.toHexString(data) + "," + ackIndex + "," + ackState);
                    if (this.phoneFotaThread == null) {
                        AppLog.error("BLECommandData.BTUiCommandType.CMD_BT_BCi:mFotaPhoneHandlerThread null");
                    } else {
                        this.phoneFotaThread.ackIndex = ackIndex;
                        this.phoneFotaThread.ackState = ackState;
                        this.phoneFotaThread.waitingAck = true;
                    }
                } else {
                    AppLog.error("BLECommandData.BTUiCommandType.CMD_BT_BCi:len err:" + Utils.toHexString(data));
                }
            } else {
                FWVersionData fwVersion;
                switch (command) {
                    case 160:
                        if (subCommand == 14) {
                            this.applyScooterTimeFormat(data);
                            forwardToClients = false;
                        }
                        break;
                    // Parses the fault list, stores it through the content provider, and uploads a
                    // checked copy for the default scooter.
                    case 161: {
                        BTCommandWaitReply faultReply = new BTCommandWaitReply(161, null);
                        Message message = new Message();
                        message.what = faultReply.getCommandId();
                        message.getData().putParcelable("data", new ChargerPayload(data));
                        faultReply.processResponse(message);
                        Context context = AppConfig.getInstance().getContext();
                        ScooterFaults faults = ScooterFaults.fromRecords(faultReply.getInfoList(), faultReply.getLastUpdateTime());
                        if (faults != null) {
                            context.getContentResolver().call(Uri.parse("content://com.galmetia.smartclient"), "method_set_fault_preference", faults.getRawData(), null);
                        }

                        ScooterData scooter = AppConfig.getInstance().getDefScooter();
                        if (scooter != null) {
                            AppLog.warn("[BTService] update to server.");
                            ScooterFaults uploadFaults = ScooterFaults.fromRecordsChecked(faultReply.getInfoList(), faultReply.getLastUpdateTime(), false);
                            new UpdateScooterFaultTask(Utils.getDIComponent(context), UpdateScooterFaultTask.Body.create(scooter.getId(), uploadFaults), null).execute();
                        }
                        break;
                    }
                    case 162:
                        if (11 == subCommand) {
                            this.processChargerInfo(subCommand, data);
                        }

                        // A new or changed phone MAC is stored and BLE restarted so it takes
                        // effect.
                        if (15 == subCommand) {
                            String mac = this.parseDataToMac(data);
                            if (mac != null && mac.length() > 0) {
                                String oldMac = AppConfig.getInstance().getPhoneMac();
                                AppLog.debug("BTService parseDataToMac: pre=" + oldMac + ", new=" + mac);
                                if (oldMac == null || !oldMac.equals(mac)) {
                                    AppConfig.getInstance().setBtPhoneMac(mac);
                                    restartBleService();
                                }
                            } else {
                                AppLog.error("BTService parseDataToMac is null:" + toHexArrayString(data));
                            }
                        }

                        // Firmware version: passes the ECU BT version (zeros when absent) to the
                        // BLE thread, clears cached firmware info on change, ends a FOTA in
                        // progress, records the version, then starts a key change when supported
                        // and not yet done, else fetches the phone MAC, or adjusts time format
                        // when unsupported.
                        if (3 == subCommand) {
                            FWVersionData newVersion = new FWVersionData(data);
                            byte[] ecuBtVersion = newVersion.ecu_bt_ver;
                            if (ecuBtVersion != null) {
                                this.setEcuBtVersion(ecuBtVersion);
                            } else {
                                this.setEcuBtVersion(new byte[]{0, 0, 0});
                            }

                            if (!newVersion.isEqual(AppConfig.getInstance().getScooterFwVersion())) {
                                WebApiCache.getInstance().clearFwInfo();
                                AppConfig.getInstance().setLatestFwInfo("");
                            }

                            if (AppConfig.getInstance().isFotaUpdating()) {
                                AppConfig.getInstance().setFotaUpdating(false);
                                AppConfig.getInstance().setFotaFinished(true);
                                AppConfig.getInstance().setFotaFinishedTime(System.currentTimeMillis());
                                FotaManager.getInstance().clearData();
                            }

                            // Ax0 without app feature 100 and firmware MR4 or later records an
                            // upgrade time.
                            int markUpgrade = CustomizeMgr.getInstance().isTypeAx0() && !CustomizeMgr.getInstance().hasAppFeature(100) && newVersion.isEqualOrLargerThanMR4() ? 1 : 0;
                            AppConfig.getInstance().setScooterFwVersion(newVersion);
                            if (markUpgrade == 1) {
                                AppConfig.getInstance().setFwUpgradeTime(DateTime.now().getMillis());
                            }

                            ScooterData scooter = AppConfig.getInstance().getDefScooter();
                            if (newVersion.isSupportKeyChange()) {
                                AppConfig.getInstance().setChangeKeyEcuSupport(scooter.getId(), 1);
                                int changeKeyResult = AppConfig.getInstance().getChangeKeyResult(scooter.getId());
                                AppLog.debug("CMD_GET_INFO(0xA2):ChangeKeyResult:" + changeKeyResult + "," + this.changeKeyThread);
                                if (changeKeyResult == 0) {
                                    if (this.changeKeyThread == null) {
                                        this.initChangeKeyThread();
                                    }

                                    if (this.changeKeyThread != null) {
                                        this.changeKeyThread.startChangeKey(this.ecuMessenger);
                                    }
                                } else {
                                    this.checkAndFetchPhoneMac();
                                }
                            } else {
                                // The check time is stamped only when the ECU is first found
                                // unsupported (2).
                                int keyChangeSupport = AppConfig.getInstance().getEcuSupportChangeKey(scooter.getId());
                                AppConfig.getInstance().setChangeKeyEcuSupport(scooter.getId(), 2);
                                if (keyChangeSupport != 2) {
                                    AppConfig.getInstance().setKeyChangeCheckTime(System.currentTimeMillis());
                                }

                                this.adjustTimeFormat();
                            }

                            // FOTA status is asked unless a key change is running, which asks it
                            // itself after its random number.
                            if (this.changeKeyThread == null || !this.changeKeyThread.isActive()) {
                                this.requestFotaStatus();
                            }
                        }

                        if (9 == subCommand) {
                            AppLog.debugTagged("BTService ", "BLECommandData.ScooterInfoType.RentalStatus");
                        }

                        // FOTA status 0, 1 and 2 end the updating flag. With app feature 18
                        // security boost state is asked next and its 10 reply makes the MTU and
                        // proximity requests; otherwise they are made here.
                        if (7 == subCommand) {
                            FWVersionData fotaVersion = new FWVersionData();
                            fotaVersion.setFotaFWVersionData(data);
                            AppConfig.getInstance().setFotaStatus(fotaVersion.status);
                            int status = fotaVersion.status;
                            if (status == 0 || status == 1 || status == 2) {
                                AppConfig.getInstance().setFotaUpdating(false);
                            }

                            AppConfig.getInstance().setFotaStatusTime(System.currentTimeMillis());
                            if (CustomizeMgr.getInstance().hasAppFeature(18)) {
                                this.requestSecurityBoostState();
                            } else {
                                fwVersion = AppConfig.getInstance().getScooterFwVersion();
                                // mtuRequested limits the MTU request to once per BLE connection;
                                // onConnectionChanged clears it.
                                if (fwVersion != null && fwVersion.isSupportMtu128() && this.bleHandlerThread != null && !ScooterBleThread.mtuRequested) {
                                    ScooterBleThread.mtuRequested = true;
                                    this.requestMtuSize();
                                }

                                if (fwVersion != null && fwVersion.isSupportProximity()) {
                                    this.requestProximityStatus();
                                }
                            }

                            this.checkSmartWetModeStatus();
                        }

                        if (10 == subCommand) {
                            this.updateSecurityBoostStatus(data, true);
                            // Locked with validation pending: the flag clears and the validate
                            // page opens on the main thread.
                            if (AppConfig.getInstance().isSecurityBoostLocked() && AppConfig.getInstance().isSecurityBoostValidatePage()) {
                                AppConfig.getInstance().setSecurityBoostValidatePage(false);
                                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppLog.debug("BTService SecuBost  startValidatePage1+");
                                        SecurityBoostThread.startValidatePage(ScooterBTService.this);
                                    }
                                });
                            }

                            fwVersion = AppConfig.getInstance().getScooterFwVersion();
                            if (fwVersion != null && fwVersion.isSupportMtu128() && this.bleHandlerThread != null && !ScooterBleThread.mtuRequested) {
                                ScooterBleThread.mtuRequested = true;
                                this.requestMtuSize();
                            }

                            if (fwVersion != null && fwVersion.isSupportProximity()) {
                                this.requestProximityStatus();
                            }
                        }

                        if (16 == subCommand) {
                            this.updateProximityStatus(data);
                        }

                        if (13 == subCommand) {
                            try {
                                MountDataStatistics statistics = MountDataStatistics.parsePhoneMountStatistics(new LittleEndianDataInputStream(new ByteArrayInputStream(data)));
                                AppConfig.getInstance().setMountDataStatistic(statistics.toJson());
                            } catch (Exception e) {
                                AppLog.error("BTService INFO_PhoneMountStatistics:" + e + "," + Utils.getStackTrace(e));
                            }
                        }

                        // Wet mode data is parsed by one lazily made WetModeThread.
                        if (20 == subCommand) {
                            if (this.extraStatusThread == null) {
                                this.extraStatusThread = new WetModeThread(this);
                            }

                            this.extraStatusThread.parseData(data);
                        }
                        break;
                    case 163:
                        switch (subCommand) {
                            case -123:
                                AppLog.debug("BTService  SMART_START_ENABLE=" + (int) data[0] + "," + this.smartStartNotifyPending);
                                if (data[0] == 0 && this.smartStartNotifyPending) {
                                    Utils.showResNotification(R.string.smart_wet_mode_enabled_notification, 23);
                                    this.smartStartNotifyPending = false;
                                }
                                break;
                            case -112:
                                // Any answer other than 128 falls back to 20; for example 0x80
                                // reads as 128 after masking, while 0x40 gives 20.
                                int mtu = 255 & data[0];
                                if (mtu != 128) {
                                    AppLog.debug("BTService  checkMtuSize=20 (scooter feedback vale is not 128, vale=" + mtu);
                                    ScooterBleThread.mtuSize = 20;
                                } else {
                                    AppLog.debug("BTService  checkMtuSize=" + mtu);
                                    ScooterBleThread.mtuSize = 128;
                                }
                                break;
                            // Set security boost reply: 0 marks it locked, broadcasts 1000 and,
                            // with app feature 15, locks the scooter with the pending handle-lock
                            // choice; other values broadcast 1001. Not forwarded.
                            case 23:
                                if (data[0] == 0) {
                                    AppLog.debug("BTService SecuBost  SET_SECURITY_BOOST:0(Success)" + this.securityBoostPending);
                                    AppConfig.getInstance().setSecurityBoostLocked(true);
                                    SecurityBoostThread.sendStatusBroadcast(this, 1000);
                                    if (CustomizeMgr.getInstance().hasAppFeature(15)) {
                                        this.showToast(R.string.security_boost_toast_security_boost_enabled);
                                        this.doLock(this.securityBoostPending);
                                    } else {
                                        this.showToast(R.string.toast_turn_security_boost_on_for_ba2_bb2);
                                    }
                                } else {
                                    SecurityBoostThread.sendStatusBroadcast(this, 1001);
                                    AppLog.debug("BTService SecuBost  SET_SECURITY_BOOST:" + (int) data[0] + "(fail)" + this.securityBoostPending);
                                }

                                this.securityBoostPending = false;
                                forwardToClients = false;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        // Security boost worker steps; without a worker, 198 with data[0] of 2
                        // still refreshes boost and smart start state.
                        switch (command) {
                            case 196:
                                if (this.securityBoostThread == null) {
                                    AppLog.error("BTService null check mSecurityBsThread is null");
                                } else {
                                    this.securityBoostThread.handleKeyEnd(data);
                                }
                                break;
                            case 197:
                                if (this.securityBoostThread == null) {
                                    AppLog.error("BTService null check mSecurityBsThread is null");
                                } else {
                                    this.securityBoostThread.handleValidateResult(data);
                                }
                                break;
                            case 198:
                                if (this.securityBoostThread == null) {
                                    AppLog.warn("BTService mSecurityBsThread is null code: 0x" + Integer.toHexString(198) + "," + (int) data[0]);
                                    if (data != null && data[0] == 2) {
                                        AppLog.debug("BTService  SecuBost STATE_VALIDATE_OK");
                                        this.requestSecurityBoostState();
                                        this.requestSmartStartUnlockStatus();
                                    }
                                } else {
                                    this.securityBoostThread.handleDownloadResult(data);
                                    // After a download result the time format is adjusted, once
                                    // per connection.
                                    this.adjustTimeFormat();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }

            if (forwardToClients) {
                this.sendToClients(command, subCommand, data);
            }

        } catch (Exception e) {
            AppLog.warn("[BTService] onPacketReceived exception " + e + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * Rejects while the toast shows, when disconnected (showing the toast), or within 3 s of the
     * last command; otherwise asks btBleManager and returns true.
     */
    public boolean doFindScooter(final int troubleshotingItem) {
        if (this.isToastShowing()) {
            AppLog.warn("doFindScooter: isToasting");
            return false;
        } else if (this.btBleManager.isDisconnected(this)) {
            AppLog.warn("doFindScooter: showToast()");
            this.showBtDisconnectedToast();
            return false;
        } else if (!this.checkTime("doFindScooter")) {
            AppLog.warn("doFindScooter: checkTime is false");
            return false;
        } else {
            this.btBleManager.findScooter(this, troubleshotingItem);
            return true;
        }
    }

    /**
     * Same lock command choice as bleLock, sent without sendBle so it routes by state; any failure
     * returns false.
     */
    public boolean doLock(boolean handleLock) {
        try {
            AppLog.debug("doLock() send to mMessenger:" + handleLock);
            byte[] command = BtCommandSet.getStatusCmd((byte) 0);
            if (!handleLock) {
                handleLock = isHandleLockForced();
            }

            if (handleLock) {
                Firmware firmware = FirmwareFactory.getFirmware();
                boolean featureEnabled = CustomizeMgr.getInstance().hasAppFeature(28);
                if (firmware != null && firmware.isSpecificHandleLockSupported() && featureEnabled) {
                    command = BtCommandSet.getStatusCmd((byte) 14);
                    this.showHandleLockToast(true);
                } else {
                    AppLog.debug("handle_lock: skip(not support)" + firmware + "," + featureEnabled);
                    this.showHandleLockToast(false);
                }
            } else {
                this.showHandleLockToast(false);
            }

            Message message = Message.obtain((Handler) null, -76);
            message.getData().putParcelable("data", new ChargerPayload(command));
            this.ecuMessenger.send(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores the higher of the two battery levels with a UTC time, only while charging (status 1)
     * or when forced; for example levels 40 and 70 store 70.
     */
    protected void processObcBattery(boolean force) {
        ObcChargingInfo info = ObcManager.getInstance().getChargerInfo();
        if (info == null) {
            AppLog.error("BTService  processObcBat: skip (chargingInfo is null)");
        } else {
            if (force || info.chargingStatus == 1) {
                int b1Level = info.b1Level;
                int b2Level = info.b2Level;
                int level = b1Level < b2Level ? b2Level : b1Level;
                AppConfig.getInstance().setObcBatteryLevel(level);
                AppConfig.getInstance().setObcBatteryTime(new DateTime(DateTimeZone.UTC));
            }

        }
    }

    /**
     * False when disconnected; otherwise btBleManager's lock result.
     */
    public boolean lockScooter(boolean handlebar) {
        if (this.btBleManager.isDisconnected(this)) {
            AppLog.warn("doLock2: skip (discon)");
            return false;
        } else {
            return this.btBleManager.lock(this, handlebar);
        }
    }

    /**
     * Sets changed[0] when type and code differ from the saved pair and raises the error card; a
     * shown card also saves a four-value record with the error time in seconds, written only when
     * type, code or time differ from the saved record.
     */
    protected void processObcError(boolean[] changed) {
        ObcChargingInfo info = ObcManager.getInstance().getChargerInfo();
        if (info == null) {
            AppLog.error("BTService  processObcErr: skip (chargingInfo is null)");
        } else {
            int[] savedError = AppConfig.getInstance().getOnboardChargingErrors();
            int[] currentError = new int[]{info.lastErrType, info.lastErrCode};
            boolean notified;
            if (!ObcErrorCard.isErrEqual(savedError, currentError)) {
                changed[0] = true;
                notified = ObcErrorCard.notify(new byte[]{1, (byte) currentError[0], (byte) currentError[1]});
            } else {
                notified = false;
            }

            if (notified) {
                int[] record = new int[]{info.lastErrType, info.lastErrCode, (int) (info.errTime.getMillis() / 1000L), 0};
                int[] savedRecord = AppConfig.getInstance().getOnboardChargingErrorsForGa();
                if (savedRecord != null && savedRecord.length == 4) {
                    if (savedRecord[0] != record[0] || savedRecord[1] != record[1] || savedRecord[2] != record[2]) {
                        AppConfig.getInstance().setOnboardChargingErrorsForGa(record);
                    }
                } else {
                    AppConfig.getInstance().setOnboardChargingErrorsForGa(record);
                }
            }

        }
    }

    /**
     * Same guards as doFindScooter before opening the trunk.
     */
    public boolean doOpenTrunk() {
        if (this.isToastShowing()) {
            AppLog.warn("doOpenTrunk: isToasting");
            return false;
        } else if (this.btBleManager.isDisconnected(this)) {
            AppLog.warn("doOpenTrunk: showToast()");
            this.showBtDisconnectedToast();
            return false;
        } else if (!this.checkTime("doOpenTrunk")) {
            AppLog.warn("doOpenTrunk: checkTime is false");
            return false;
        } else {
            this.btBleManager.openTrunk(this);
            return true;
        }
    }

    /**
     * Subcommand 11 is charger status and 14 charging info; others are ignored.
     */
    protected void processChargerInfo(int subCommand, byte[] data) {
        if (subCommand != 11) {
            if (subCommand == 14) {
                // Charging info is used only when parsed, present, plugged in (1) and the
                // getTemperature value is 0 or 2, which the log calls trunk state.
                boolean parsed = ObcManager.getInstance().setChargerInfo(data);
                ObcChargingInfo info = ObcManager.getInstance().getChargerInfo();
                int chargerStatus = ObcManager.getInstance().getMode();
                int chargerPlugin = ObcManager.getInstance().getCurrent();
                int trunkState = ObcManager.getInstance().getTemperature();
                if (!parsed) {
                    AppLog.error("BTService obc#ChargingInfo:skip (parseChargingInfo()=false");
                } else if (info == null) {
                    AppLog.error("BTService obc#ChargingInfo:skip (info is null");
                } else if (chargerPlugin != 1) {
                    AppLog.warn("BTService obc#ChargingInfo:skip (charger is not plug_in)(in=1,out=0,unkno=-1)" + chargerPlugin);
                } else if (!(trunkState == 0 || trunkState == 2)) {
                    AppLog.error("BTService obc#ChargingInfo:skip (trunk state is not closed or not locked)(close=0,open-1,unkno=-1)" + trunkState);
                } else {
                    boolean[] changed = new boolean[]{false};
                    this.processObcError(changed);
                    this.processObcBattery(false);
                    int chargingStatus = info.chargingStatus;
                    int retryCount = this.obcRetryCount;
                    DateTime retryStartTime = this.obcRetryStartTime;
                    this.obcRetryCount = 0;
                    this.obcRetryStartTime = null;
                    // Charging (1) stops a running renew and marks CHARGING, also sending the
                    // error action when errors exist.
                    if (chargingStatus == 1) {
                        if (this.renewPolicyThread != null) {
                            AppLog.warn("BTService obc#ChargingInfo: onboard is charging, stop renew policy(ObcHandlerThread is not null)");
                            this.stopRenewObcPolicy();
                        }

                        ObcManager.getInstance().setState(this, ObcManager.ObcState.CHARGING);
                        if (info.errCount > 0) {
                            ObcManager.getInstance().sendChargerAction(this, ObcManager.ObcState.ERR);
                        }
                    } else if (chargingStatus == 2) {
                        ObcManager.getInstance().setState(this, ObcManager.ObcState.CHARGING);
                    } else if (chargingStatus == 0 && chargerPlugin == 1 && (chargerStatus == 3 || chargerStatus == 2)) {
                        if (info.errCount > 0) {
                            ObcManager.getInstance().setState(this, ObcManager.ObcState.CHARGING_ERR);
                        } else {
                            this.processObcBattery(true);
                            ObcManager.getInstance().setState(this, ObcManager.ObcState.CHARGING);
                        }
                    } else if (chargingStatus == 0) {
                        if (this.renewPolicyThread == null) {
                            if (info.errCount > 0) {
                                ObcManager.getInstance().sendChargerAction(this, ObcManager.ObcState.ERR);
                            } else if (chargerPlugin == 1 && chargerStatus == 3) {
                                this.obcRetryCount = retryCount;
                                this.obcRetryStartTime = retryStartTime;
                                AbstractInstant retryDeadline = DateTime.now().minusSeconds(50);
                                DateTime startTime = this.obcRetryStartTime;
                                if (startTime != null && retryDeadline.isAfter(startTime)) {
                                    int[] warning = AppConfig.getInstance().getOnboardChargingWarnings();
                                    AppLog.warn("BTService obc#ChargingInfo: warning,PLEASE_RE_PLUG_CHARGER (plugin=1,charger=trip_zero,charging=0) retry=" + this.obcRetryCount + ", time=" + this.obcRetryStartTime + ", war=" + Utils.intsToHex(warning));
                                    ObcWarningCard.notify(ObcWarningCard.PLEASE_RE_PLUG_CHARGER);
                                    ObcManager.getInstance().sendChargerAction(this, ObcManager.ObcState.WAR);
                                    if (warning != null) {
                                        int warningType = warning[0];
                                    }

                                    this.obcRetryCount = 0;
                                    this.obcRetryStartTime = null;
                                } else {
                                    AppLog.warn("BTService obc#ChargingInfo: do_retry retry_count=" + this.obcRetryCount + ", pre_start_time=" + this.obcRetryStartTime);
                                    if (this.obcRetryStartTime == null) {
                                        this.obcRetryStartTime = DateTime.now();
                                    }

                                    this.obcRetryCount++;
                                    this.uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ScooterBTService.this.requestChargingInfo();
                                        }
                                    }, 5000L);
                                }
                            } else {
                                AppLog.warn("BTService obc#ChargingInfo: skip (ErrorCount is 0)");
                            }
                        } else {
                            AppLog.warn("BTService obc#ChargingInfo: skip (ObcHandlerThread is not null) changed=" + changed[0]);
                            if (changed[0]) {
                                ObcManager.getInstance().sendChargerAction(this, ObcManager.ObcState.ERR);
                            }
                        }
                    } else {
                        AppLog.error("BTService obc#ChargingInfo: skip (charging_status is unknown) charging=" + chargingStatus);
                    }
                }
            }
        } else {
            // Charger status fills status, plug-in and trunk values; after a good parse charging
            // info is always requested.
            int[] status = new int[]{0, 0, 0};
            boolean parsed = ObcManager.getInstance().parseChargerStatus(data, status);
            int chargerStatus = status[0];
            int chargerPlugin = status[1];
            int trunkOpen = status[2];
            int refreshAction = ObcManager.getInstance().getState();
            AppLog.debug("BTService obc#ChargerStatus: parse=" + parsed + ", charger_status=" + status[0] + ", charger_plugin=" + status[1] + ", trunk_open=" + status[2] + ", cardrefresh_action=" + refreshAction);
            if (!parsed) {
                AppLog.error("BTService obc#ChargerStatus:skip (parseChargerStatus()=false");
            } else {
                this.requestChargingInfo();
                // Plugged in: charger polling restarts in 60 s; trunk closed (0) checks the
                // charger status, open (1) warns and marks plug out, any other value asks to
                // re-plug.
                if (chargerPlugin == 1) {
                    this.uiHandler.removeCallbacks(this.queryObcTask);
                    this.uiHandler.postDelayed(this.queryObcTask, 60000L);
                    if (trunkOpen == 0) {
                        this.processChargerStatus(chargerStatus);
                    } else if (trunkOpen == 1) {
                        ObcWarningCard.notify(ObcWarningCard.Trunk_OPEN);
                        if (refreshAction != ObcManager.ObcState.PG_OUT) {
                            ObcManager.getInstance().setState(this, ObcManager.ObcState.PG_OUT);
                        }
                    } else {
                        ObcWarningCard.notify(ObcWarningCard.PLEASE_RE_PLUG_CHARGER);
                    }
                } else if (chargerPlugin == 0) {
                    this.uiHandler.removeCallbacks(this.queryObcTask);
                    if (refreshAction != ObcManager.ObcState.PG_OUT) {
                        ObcManager.getInstance().setState(this, ObcManager.ObcState.PG_OUT);
                    }
                } else {
                    this.uiHandler.removeCallbacks(this.queryObcTask);
                    ObcWarningCard.notify(ObcWarningCard.PLEASE_RE_PLUG_CHARGER);
                }
            }
        }

    }

    /**
     * Always returns true. Needs security boost set: if locked, a disconnected scooter is unlocked
     * or locked (an unlock result of 1 flags validation), a connected one opens the validate page;
     * if unlocked with the engine on, the 4100 timeout fires in 1 s; otherwise boost is enabled.
     */
    public boolean doSecurityBoost(boolean handleLock) {
        boolean unlockedConnect = this.isScooterUnlockedConnect();
        AppLog.debug("BTService DO_SECURITY, isSecurityBoostSetted=" + AppConfig.getInstance().isSecurityBoostSetted() + ", isSecurityBoostLocked=" + AppConfig.getInstance().isSecurityBoostLocked() + ", isScooterUnlockedConnect=" + unlockedConnect + ", isScooterEngineOn=" + this.isScooterEngineOn());
        if (AppConfig.getInstance().isSecurityBoostSetted()) {
            if (AppConfig.getInstance().isSecurityBoostLocked()) {
                if (!unlockedConnect) {
                    int result = this.doUnlockAndLock(false);
                    AppLog.debug("BTService DO_SECURITY doUnlockAndLock=" + result + "(unlock=1, lock=2)");
                    if (result == 1) {
                        AppConfig.getInstance().setSecurityBoostValidatePage(true);
                    }
                } else {
                    AppLog.debug("BTService SecuBost DO_SECURITY startValidatePage2+");
                    SecurityBoostThread.startValidatePage(this);
                }
            } else if (this.isScooterEngineOn()) {
                Handler handler = this.serviceHandler;
                if (handler != null) {
                    handler.removeMessages(4100);
                    this.serviceHandler.sendEmptyMessageDelayed(4100, 1000L);
                } else {
                    AppLog.warn("BTService  CMD_GET_SECURITY_BOOST_STATUS_FAIL skip, mHandler is null");
                }
            } else {
                AppLog.debug("BTService SecuBost DO_SECURITY doSecurityBoostEnable+");
                this.doSecurityBoostEnable(handleLock);
            }
        } else {
            AppLog.error("SecuBost DO_SECURITY: sb_setted=" + AppConfig.getInstance().isSecurityBoostSetted());
        }

        return true;
    }

    /**
     * Status 1 and 4 start a renew attempt; the log labels them auth not performed and invalid
     * token.
     */
    protected void processChargerStatus(int chargerStatus) {
        if (chargerStatus == 1) {
            this.processRenewPolicy("1(auth_not_perform)");
        }

        if (chargerStatus == 4) {
            this.processRenewPolicy("4(invalid_token)");
        }

    }

    /**
     * what -90 with sendBle lets onSendPacket choose the route.
     */
    protected void requestEngineStatus(boolean sendBle) {
        if (this.ecuMessenger == null) {
            AppLog.warn(" GetEngineStatus mBLEHandlerThread is null");
        } else {
            try {
                byte[] command = BtCommandSet.getEngineStatusCmd();
                Message message = Message.obtain((Handler) null, -90);
                message.getData().putParcelable("data", new ChargerPayload(command));
                message.getData().putBoolean("sendBle", sendBle);
                this.ecuMessenger.send(message);
            } catch (Exception e) {
                AppLog.error("GetEngineStatus:" + e + "," + Utils.getStackTrace(e));
            }

        }
    }

    /**
     * Stores the handle-lock choice for the reply, then sends the request as what -93.
     */
    protected void doSecurityBoostEnable(boolean handleLock) {
        if (this.ecuMessenger == null) {
            AppLog.warn(" doSecurityBoostEnable mMessenger is null");
        } else {
            try {
                this.securityBoostPending = handleLock;
                byte[] command = BtCommandSet.getSecurityBoostRequestCmd();
                Message message = Message.obtain((Handler) null, -93);
                message.getData().putParcelable("data", new ChargerPayload(command));
                this.ecuMessenger.send(message);
            } catch (Exception e) {
                AppLog.error("doSecurityBoostEnable:" + e + "," + Utils.getStackTrace(e));
            }

        }
    }

    /**
     * Enables with 1 and disables with 2; enabling with smart wet mode option 1 arms the
     * notification shown when the reply confirms. Returns false without a messenger or on failure.
     */
    protected boolean doSmartStartEnable(boolean enable) {
        if (this.ecuMessenger == null) {
            AppLog.warn(" doSmartStartEnable mMessenger is null");
            return false;
        } else {
            try {
                byte[] command;
                if (enable) {
                    command = BtCommandSet.setSmartStartEnableCmd(1);
                    if (AppConfig.getInstance().getSmartWetModeOption() == 1) {
                        this.smartStartNotifyPending = true;
                    }
                } else {
                    command = BtCommandSet.setSmartStartEnableCmd(2);
                    this.smartStartNotifyPending = false;
                }

                Message message = Message.obtain((Handler) null, -93);
                message.getData().putParcelable("data", new ChargerPayload(command));
                this.ecuMessenger.send(message);
                AppLog.debug(" doSmartStartEnable:" + enable + ", opt=" + AppConfig.getInstance().getSmartWetModeOption() + ", noti=" + this.smartStartNotifyPending);
                return true;
            } catch (Exception e) {
                AppLog.error("doSmartStartEnable:" + e + "," + Utils.getStackTrace(e));
                return false;
            }
        }
    }

    /**
     * False when disconnected; otherwise btBleManager's unlock result.
     */
    public boolean doUnlock() {
        if (this.btBleManager.isDisconnected(this)) {
            AppLog.warn("doUnlock: skip (discon)");
            return false;
        } else {
            return this.btBleManager.unlock(this);
        }
    }

    /**
     * Returns 0 when blocked by the toast, a disconnect or the 3 s limit; otherwise btBleManager's
     * result, which callers log as 1 for unlock and 2 for lock.
     */
    public int doUnlockAndLock(boolean handlebar) {
        if (this.isToastShowing()) {
            AppLog.warn("doUnlockAndLock: isToasting");
            return 0;
        } else if (this.btBleManager.isDisconnected(this)) {
            AppLog.warn("doUnlockAndLock: showToast()");
            this.showBtDisconnectedToast();
            return 0;
        } else if (!this.checkTime("doUnlockAndLock")) {
            AppLog.warn("doUnlockAndLock: checkTime is false");
            return 0;
        } else {
            return this.btBleManager.unlockOrLock(this, handlebar);
        }
    }

    /**
     * Picks the BLE thread's find method by mode; other modes are only logged.
     */
    protected void findScooter(int mode) {
        if (this.bleHandlerThread == null) {
            AppLog.warn(" bleOpenTrunk mBLEHandlerThread is null");
        } else {
            AppLog.debug("BTService findScooter:" + mode);
            if (mode == ScooterBleThread.FIND_BY_SOUND) {
                this.bleHandlerThread.findBySound();
            } else if (mode == ScooterBleThread.FIND_BY_LIGHT) {
                this.bleHandlerThread.findByLight();
            } else if (mode == ScooterBleThread.FIND_BY_SOUND_AND_LIGHT) {
                this.bleHandlerThread.findBySoundAndLight();
            } else {
                AppLog.debug("BTService findScooter:skip");
            }

        }
    }

    /**
     * Gives BLE a fresh set of retries and schedules restartBleTask in 10 s.
     */
    public void restartBleAfterUnlock() {
        AppLog.debug("BTService  reStartBleAfterUnlock tid=" + Thread.currentThread().getId() + "," + this.serviceHandlerThread);
        this.bleRetryCount = 0;
        this.uiHandler.removeCallbacks(this.restartBleTask);
        this.uiHandler.postDelayed(this.restartBleTask, 10000L);
    }

    public void requestFotaStatus() {
        if (this.ecuMessenger == null) {
            AppLog.warn(" getFotaStatus mMessenger is null");
        } else {
            try {
                byte[] command = BtCommandSet.getFotaStatusCmd();
                Message message = Message.obtain((Handler) null, -94);
                message.getData().putParcelable("data", new ChargerPayload(command));
                this.ecuMessenger.send(message);
            } catch (Exception e) {
                AppLog.error("getFotaStatus:" + e + "," + Utils.getStackTrace(e));
            }

        }
    }

    /**
     * Asks the handler (4099, arg1 4) to stop and start BLE on the main thread.
     */
    protected void restartBleService() {
        try {
            Message message = Message.obtain((Handler) null, 4099);
            message.arg1 = 4;
            this.ecuMessenger.send(message);
        } catch (Exception e) {
            AppLog.error("reStartBleService:" + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * Without a BLE thread, 1 when classic is connected, else 0; with one, the thread decides.
     */
    protected int getBtBleConnectStatus() {
        if (this.bleHandlerThread == null) {
            AppLog.warn("getBtBleConnectStatus: bt_con=" + this.btBleManager.isBtConnected());
            if (this.btBleManager.isBtConnected()) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return this.bleHandlerThread.getConnectionState(this);
        }
    }

    /**
     * Feature101 never restarts BLE here; otherwise only a resumed MainPage schedules
     * restartBleTask 10 s ahead, replacing any pending one.
     */
    public void restartBleServiceIfDisconnected() {
        if (AppConfig.getInstance().isFeature101Enabled()) {
            return;
        }
        HostedFragment page = NaviUtils.getActivePage();
        if (page != null && page instanceof MainPage) {
            if (page.isResumed()) {
                this.uiHandler.removeCallbacks(this.restartBleTask);
                this.uiHandler.postDelayed(this.restartBleTask, 10000L);
                AppLog.debug("[BLEThd] reStartBleServiceIfDisConnected: (after 10 secs) " + page);
            } else {
                AppLog.debug("[BLEThd] reStartBleServiceIfDisConnected: skip (main is no_resume) " + page);
            }
        } else {
            AppLog.debug("[BLEThd] reStartBleServiceIfDisConnected:pg is null " + page);
        }
    }

    public int getConnectState() {
        return this.btBleManager.getState();
    }

    /**
     * Builds a device key from a valid access token and answers the challenge with it; null when
     * there is no token or no key.
     */
    public byte[] getChallengeData(byte[] challenge) {
        OAuth2TokenData token = Utils.getValidTokenOrLogout(null);
        if (token == null) {
            AppLog.error("BTService getChallengeData:skip (getValidTokenOrDoLogout() is null)");
            return null;
        } else {
            byte[] deviceKey = ScooterBleThread.generateDeviceKey(token.getAccessTokenData());
            if (deviceKey == null) {
                AppLog.error("getChallengeData() skip (changedkey is null)");
                return null;
            } else {
                return SecurityKeyHelper.getChallengeData(challenge, deviceKey);
            }
        }
    }

    public boolean removeCallback(ObjectCallback callback) {
        return this.packetCallbacks.remove(callback);
    }

    public Observable<Boolean> getConnectStateObservable() {
        return this.connectStateObservable;
    }

    /**
     * Keeps one renew at a time: stops a running one, makes a new thread with obcCallback, stores
     * the caller, prepares, starts the renew, and sets RENEW for automatic renews or RENEW_STATE_2
     * otherwise. Always true.
     */
    protected boolean renewObcPolicy(OnBoardChargerThread.ObcCallback callback, boolean autoRenew) {
        if (this.renewPolicyThread != null) {
            AppLog.warn("BTService renewObcPolicy() mObcHandlerThread is not null, stop first" + this.renewPolicyThread);
            this.stopRenewObcPolicy();
        }

        OnBoardChargerThread obcThread = this.renewPolicyThread = new OnBoardChargerThread(this, this.obcCallback);
        this.renewCallback = callback;
        obcThread.prepare();
        if (autoRenew) {
            this.renewPolicyThread.renewPolicy();
            ObcManager.getInstance().setState(this, ObcManager.ObcState.RENEW);
        } else {
            this.renewPolicyThread.renewPolicy();
            ObcManager.getInstance().setState(this, ObcManager.ObcState.RENEW_STATE_2);
        }

        return true;
    }

    protected void requestFirmwareVersion(boolean sendBle) {
        if (this.ecuMessenger == null) {
            AppLog.warn(" getFWVersion mMessenger is null");
        } else {
            try {
                byte[] command = BtCommandSet.getFirmwareVersionCmd();
                Message message = Message.obtain((Handler) null, -90);
                message.getData().putParcelable("data", new ChargerPayload(command));
                message.getData().putBoolean("sendBle", sendBle);
                this.ecuMessenger.send(message);
            } catch (Exception e) {
                AppLog.error("getFWVersion:" + e + "," + Utils.getStackTrace(e));
            }

        }
    }

    /**
     * Goes through sendToEcu, which skips when the messenger is null.
     */
    protected void requestChargerStatus() {
        try {
            AppLog.debug("BTService obc#requestChargerStatus()");
            byte[] command = BtCommandSet.getChargerStatusCmd();
            Message message = Message.obtain((Handler) null, -94);
            message.getData().putParcelable("data", new ChargerPayload(command));
            this.sendToEcu(message);
        } catch (Exception e) {
            AppLog.error("requestChargerStatus:" + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * Valid only after onCreate has made ecuMessenger.
     */
    public IBinder getMessengerBinder() {
        return this.ecuMessenger.getBinder();
    }

    /**
     * Charging info is asked with sendBle false, so it follows routing by state.
     */
    protected void requestChargingInfo() {
        try {
            AppLog.debug("BTService obc#requestChargingInfo()");
            byte[] command = BtCommandSet.getChargerInfoCmd();
            Message message = Message.obtain((Handler) null, -90);
            message.getData().putParcelable("data", new ChargerPayload(command));
            message.getData().putBoolean("sendBle", false);
            this.ecuMessenger.send(message);
        } catch (Exception e) {
            AppLog.error("requestChargingInfo:" + e + "," + Utils.getStackTrace(e));
        }

    }

    public void requestPhoneMac() {
        if (this.ecuMessenger == null) {
            AppLog.warn(" getPhoneMac mMessenger is null");
        } else {
            try {
                byte[] command = BtCommandSet.getPhoneMacCmd();
                Message message = Message.obtain((Handler) null, -94);
                message.getData().putParcelable("data", new ChargerPayload(command));
                this.ecuMessenger.send(message);
            } catch (Exception e) {
                AppLog.error("getPhoneMac:" + e + "," + Utils.getStackTrace(e));
            }

        }
    }

    protected void requestExchangeData() {
        try {
            byte[] command = BtCommandSet.getBatteryInfoCmd();
            Message message = Message.obtain((Handler) null, -53);
            message.getData().putParcelable("data", new ChargerPayload(command));
            this.sendToEcu(message);
        } catch (Exception e) {
            AppLog.error("requestExchangeData:" + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * Returns the LocalBinder; messenger clients reach the handler through getMessengerBinder
     * instead.
     */
    @Override
    public IBinder onBind(Intent intent) {
        AppLog.warn("[BTService] onBind");
        return this.binder;
    }

    /**
     * Receivers register first, then the handler and its messenger are made and btBleManager gets
     * its callback; since the messenger exists only after this, no request method may run before
     * onCreate.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.registerBtStateReceiver(this.btStateReceiver);
        this.registerLocaleReceiver();
        EncryptionManager.getInstance().init(this);
        this.serviceHandler = new ScooterBTService.IncomingHandler(this);
        this.serviceHandler.setListener(this.bleEventListener);
        this.ecuMessenger = new Messenger(this.serviceHandler);
        this.btBleManager.setConnectStateCallback(this.connectStateCallback);
        AppLog.debug("[BTService] BTService onCreated.");
    }

    /**
     * Receivers are unregistered before threads stop, retries and tasks are cancelled, BLE stops
     * and a disconnect broadcast goes out; the change-key worker and network receiver are cleaned
     * up last.
     */
    @Override
    public void onDestroy() {
        AppLog.debug("[BTService] BTService destroyed.");
        this.unregisterBtStateReceiver(this.btStateReceiver);
        this.unregisterLocaleReceiver();
        this.stopThreads();
        this.bleRetryCount = 0;
        this.uiHandler.removeCallbacks(this.restartBleTask);
        this.uiHandler.removeCallbacks(this.queryObcTask);
        this.releaseAndStopAdvertise();
        ScooterBleThread.sendDisconnectBroadcast(this);

        try {
            if (this.changeKeyThread != null) {
                this.changeKeyThread.stopChangeKey();
                this.changeKeyThread.quit();
                this.changeKeyThread = null;
            }

            if (this.networkReceiver != null) {
                this.unregisterReceiver(this.networkReceiver);
                this.networkReceiver = null;
            }
        } catch (Exception e) {
            AppLog.error("onDestroy:ex:" + e);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a successful key change the service is kept in the foreground: started when not
        // yet foreground, and posted again when notification 22 is gone but its channel is
        // enabled.
        boolean runningForeground = isServiceRunningInForeground(this, ScooterBTService.class);
        boolean changeKeySuccess = isChangeKeySuccess();
        AppLog.debug("[BTService]onStartCommand:,flags=" + flags + ",startId=" + startId + ",isRunningForeground=" + runningForeground + ",isChangeKeySuccess=" + changeKeySuccess + "," + intent);
        if (changeKeySuccess) {
            if (!runningForeground) {
                this.setForegroundService(true);
            } else {
                Context context = AppConfig.getInstance().getContext();
                boolean notificationVisible = NotificationHelper.isNotificationVisible(context, 22);
                boolean channelEnabled = NotificationHelper.isChannelEnabled(context, "galmetia_default_service_notify");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && channelEnabled && !notificationVisible) {
                    this.setForegroundService(true);
                }
            }
        }

        // thread_stop stops everything including BLE; any other start, including a restart with a
        // null intent, starts threads and refreshes BLE support.
        if (intent != null && intent.hasExtra("thread_stop")) {
            AppLog.warn("[BTService] onStartCommand stopThreads(KEY_STOP_THREAD) " + intent);
            this.stopThreads();
            this.releaseAndStopAdvertise();
            ScooterBleThread.sendDisconnectBroadcast(this);
        } else {
            boolean fromWidget = this.isFromWidget(intent);
            AppLog.warn("[BTService] onStartCommand startThreads() " + intent + ", isFromWidget=" + fromWidget);
            this.startThreads(fromWidget);
            BleSupportChecker.refreshBleState(this);
        }

        // Action extras; several may appear in one intent and each runs in this order.
        if (intent != null) {
            if (intent.hasExtra("check_bt_ble_connected")) {
                this.checkConnected(0);
            }

            if (intent.hasExtra("doOpenTrunk")) {
                AppLog.debug("BTService DO_OPEN_TRUNK");
                this.doOpenTrunk();
            }

            // Unlock and lock share one toggle; an unlock result of 1 flags the validation page.
            if (intent.hasExtra("doUnLock") || intent.hasExtra("doLock")) {
                int result = this.doUnlockAndLock(intent.getBooleanExtra("doHandleLock", false));
                AppLog.debug("BTService DO_UNLOCK=" + intent.hasExtra("doUnLock") + ", DO_LOCK=" + intent.hasExtra("doLock") + ", doUnlockAndLock=" + result + "(unlock=1, lock=2)");
                if (result == 1) {
                    AppConfig.getInstance().setSecurityBoostValidatePage(true);
                }
            }

            if (intent.hasExtra("doSecurityBs")) {
                this.doSecurityBoost(intent.getBooleanExtra("doHandleLock", false));
            }

            if (intent.hasExtra("doSecurityBsTips")) {
                AppLog.debug("BTService DO_SECURITY_TIPS");
                SecurityBoostThread.startSecurityBoostTips(this);
            }

            if (intent.hasExtra("doChangekey")) {
                AppLog.debug("BTService DO_CHANGEKEY ch_key_thd=" + this.changeKeyThread + ", msger=" + this.ecuMessenger);
                if (this.changeKeyThread != null) {
                    AppLog.debug("[BTService] onStartCommand:doGetKeyStart");
                    this.changeKeyThread.startChangeKey(this.ecuMessenger);
                } else {
                    AppLog.error("DO_CHANGEKEY mChangeKeyHandlerThread is null");
                }
            }
        }

        // After being killed, the service is restarted with a null intent.
        return START_STICKY;
    }

    /**
     * Proximity status is asked with sendBle false.
     */
    protected void requestProximityStatus() {
        if (this.ecuMessenger == null) {
            AppLog.warn(" getProximityStatus mBLEHandlerThread is null");
        } else {
            try {
                AppLog.debug("BTService  getProximityStatus+");
                byte[] command = BtCommandSet.getProximityStatusCmd();
                Message message = Message.obtain((Handler) null, -90);
                message.getData().putParcelable("data", new ChargerPayload(command));
                message.getData().putBoolean("sendBle", false);
                this.ecuMessenger.send(message);
            } catch (Exception e) {
                AppLog.error("getProximityStatus:" + e + "," + Utils.getStackTrace(e));
            }

        }
    }

    protected void requestMtuSize() {
        if (this.ecuMessenger == null) {
            AppLog.warn(" requestMTUSize mBLEHandlerThread is null");
        }

    }

    /**
     * Sent as what -57 through sendToEcu.
     */
    protected void requestRandomNumberAndEncryptedData() {
        try {
            byte[] command = BtCommandSet.getSeatInfoCmd();
            Message message = Message.obtain((Handler) null, -57);
            message.getData().putParcelable("data", new ChargerPayload(command));
            this.sendToEcu(message);
        } catch (Exception e) {
            AppLog.error("requestRandomNumberAndEncryptedData:" + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * Arms the 4100 timeout 10 s after sending; updateSecurityBoostStatus cancels it when the
     * reply comes.
     */
    protected void requestSecurityBoostState() {
        if (this.ecuMessenger == null) {
            AppLog.warn(" getSecurityBoostState mMessenger is null");
        } else {
            try {
                AppLog.debug("BTService getSecurityBoostStatus+");
                byte[] command = BtCommandSet.getSecurityBoostCmd();
                Message message = Message.obtain((Handler) null, -94);
                message.getData().putParcelable("data", new ChargerPayload(command));
                this.ecuMessenger.send(message);
                this.serviceHandler.sendEmptyMessageDelayed(4100, 10000L);
            } catch (Exception e) {
                AppLog.error("getSecurityBoostState:" + e + "," + Utils.getStackTrace(e));
            }

        }
    }

    /**
     * Sends status command 6 as what -76 without sendBle.
     */
    protected void resetProximityTimeout() {
        if (this.ecuMessenger == null) {
            AppLog.warn(" resetProximityTimeout mBLEHandlerThread is null");
        } else {
            try {
                AppLog.debug("BTService  resetProximityTimeout+");
                byte[] command = BtCommandSet.getStatusCmd((byte) 6);
                Message message = Message.obtain((Handler) null, -76);
                message.getData().putParcelable("data", new ChargerPayload(command));
                this.ecuMessenger.send(message);
            } catch (Exception e) {
                AppLog.error("resetProximityTimeout:" + e + "," + Utils.getStackTrace(e));
            }

        }
    }

    /**
     * Asks scooter info type 20 as what -90.
     */
    protected void requestSmartStartUnlockStatus() {
        if (this.ecuMessenger == null) {
            AppLog.warn("BTService  getSmartStartUnlockStatus:skip mMessenger is null");
        } else {
            try {
                byte[] command = BtCommandSet.getScooterInfoCmd((byte) 20);
                Message message = Message.obtain((Handler) null, -90);
                message.getData().putParcelable("data", new ChargerPayload(command));
                this.ecuMessenger.send(message);
            } catch (Exception e) {
                AppLog.error("BTService  getSmartStartUnlockStatus:" + e + "," + Utils.getStackTrace(e));
            }

        }
    }

    /**
     * Restarts the key change with the current messenger.
     */
    public void retryChangeKey() {
        Messenger messenger = this.ecuMessenger;
        if (messenger == null) {
            AppLog.warn("retryChangeKey messenger is null");
        } else {
            try {
                this.changeKeyThread.startChangeKey(messenger);
            } catch (Exception e) {
                AppLog.error("retryChangeKey:" + e + "," + Utils.getStackTrace(e));
            }

        }
    }

    /**
     * Skips a null random number; sends the key ack as what -55 through sendToEcu.
     */
    protected void sendChargerValidationToEcu(byte[] randomNumber) {
        try {
            if (randomNumber == null) {
                AppLog.warn("BTService obc#sendChargerValidationToEcu() skip (randumnumber is null)");
            } else {
                byte[] command = BtCommandSet.getKeyAckCmd(randomNumber);
                Message message = Message.obtain((Handler) null, -55);
                message.getData().putParcelable("data", new ChargerPayload(command));
                this.sendToEcu(message);
            }
        } catch (Exception e) {
            AppLog.error("sendChargerValidationToEcu:" + e + "," + Utils.getStackTrace(e));
        }

    }

    public boolean isBleThreadStopped() {
        return this.bleHandlerThread == null;
    }

    /**
     * Broadcasts from the main thread with the given receiver permission.
     */
    protected void sendBroadcastOnMain(final Intent intent, final String permission) {
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ScooterBTService.this.sendBroadcast(intent, permission);
            }
        });
    }

    public boolean isBtServerThreadStopped() {
        return this.btServerThread == null;
    }

    /**
     * Skips a null policy; sends it as what -54 through sendToEcu.
     */
    protected void sendNewPolicyToEcu(byte[] policy) {
        try {
            if (policy == null) {
                AppLog.warn("BTService obc#sendNewPolicyToEcu() skip (policy is null)");
            } else {
                byte[] command = BtCommandSet.getKeyCmd(policy);
                Message message = Message.obtain((Handler) null, -54);
                message.getData().putParcelable("data", new ChargerPayload(command));
                this.sendToEcu(message);
            }
        } catch (Exception e) {
            AppLog.error("sendNewPolicyToEcu:" + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * True when a BLE thread exists and has a device.
     */
    protected boolean isBleConnected() {
        if (this.bleHandlerThread == null) {
            AppLog.warn("ScooterBTService:isBleConneted: mBLEHandlerThread is null");
            return false;
        } else {
            return !this.bleHandlerThread.isNoDeviceConnected();
        }
    }

    protected boolean isBtBleConnected() {
        return !this.btBleManager.isDisconnected(this);
    }

    /**
     * Aborts the running FOTA without stopping the worker.
     */
    public void sendPhoneFotaAbort() {
        AppLog.debug("[BTService][Fota] sendPhoneFotaAbort+" + this.phoneFotaThread);
        if (this.phoneFotaThread != null) {
            this.phoneFotaThread.abortFota();
        }

        AppLog.debug("[BTService][Fota] sendPhoneFotaAbort-");
    }

    /**
     * Null-tolerant send used by the charger requests; failures are only logged.
     */
    public void sendToEcu(Message message) {
        try {
            Messenger messenger = this.ecuMessenger;
            if (messenger == null) {
                AppLog.error("sendToECU null");
                return;
            }

            messenger.send(message);
        } catch (Exception e) {
            AppLog.error("sendToECU:" + e + "," + Utils.getStackTrace(e));
            e.printStackTrace();
        }

    }

    /**
     * Takes effect on the next startThreads.
     */
    public void setForceBle(boolean force) {
        this.forceBle = force;
    }

    // maps command ids to the ids used by the packet handler
    private int mapCommand(int command) {
        // For example 166 becomes 162 and 199 stays 199.
        switch (command) {
            case 164:
                return 160;
            case 165:
                return 161;
            case 166:
                return 162;
            case 167:
                return 163;
            case 174:
                return 173;
            default:
                return command;
        }
    }

    /**
     * Holds the service only through a weak reference; if it is gone when 4100 fires, the handler
     * just logs.
     */
    private static class IncomingHandler extends Handler {
        private ScooterBTService.IncomingHandler.BleEventListener listener;
        private WeakReference<Context> serviceRef;

        public IncomingHandler(Context context) {
            this.serviceRef = new WeakReference<>(context);
        }

        /**
         * arg1 chooses the action: 0 start threads, 1 stop, 7 stop then start, 2 stop BLE, 3 start
         * BLE, 4 restart BLE, 5 restart advertising, 6 automatic renew. Without a listener nothing
         * happens.
         */
        private void dispatchNotify(Message message) {
            AppLog.warn("[BTService] notify server " + message.arg1 + ", " + (this.listener != null) + ", tid=" + Thread.currentThread().getId());
            ScooterBTService.IncomingHandler.BleEventListener listener = this.listener;
            if (listener == null) {
                return;
            }
            int arg1 = message.arg1;
            if (arg1 == 0) {
                listener.onStartThreadsRequest();
            } else if (arg1 == 1) {
                listener.onStopThreads();
            } else if (arg1 == 7) {
                listener.onStopThreads();
                this.listener.onStartThreadsRequest();
            } else if (arg1 == 2) {
                listener.onBleStop();
            } else if (arg1 == 3) {
                listener.onBleStart();
            } else if (arg1 == 4) {
                listener.onBleStop();
                this.listener.onBleStart();
            } else if (arg1 == 5) {
                listener.onBleRestartAdvertise();
            } else if (arg1 == 6) {
                listener.onRenewObcRequest();
            } else if (arg1 == 7) {
                listener.onStopThreads();
                this.listener.onStartThreadsRequest();
            }
        }

        /**
         * Also refreshes the manager's classic flag; a replyTo is added at most once.
         */
        private void handleRegisterClient(Message message) {
            if (this.listener != null) {
                this.listener.onBtConnectionToggle();
            } else {
                AppLog.warn("[BTService] doCmdRegisterClient: mListener is null");
            }

            synchronized (ScooterBTService.clientMessengers) {
                if (message.replyTo != null && !ScooterBTService.clientMessengers.contains(message.replyTo)) {
                    AppLog.debug("[BTService] reg client. size=" + ScooterBTService.clientMessengers.size());
                    ScooterBTService.clientMessengers.add(message.replyTo);
                }
            }

        }

        /**
         * Every unknown message is a send request: the payload bytes and sendBle are read, the
         * sender is registered as a client and the bytes go to onSendPacket. A missing bundle,
         * payload or bytes ends it quietly.
         */
        private void handleSendPacket(Message message) {
            Bundle bundle = message.getData();
            if (bundle == null) {
                return;
            }

            // Set so the Parcelable is unmarshalled with this class's loader.
            bundle.setClassLoader(ChargerPayload.class.getClassLoader());
            ChargerPayload payload = (ChargerPayload) bundle.getParcelable("data");
            boolean sendBle = bundle.getBoolean("sendBle", false);
            if (payload == null) {
                return;
            }

            byte[] packet = payload.getPayload();
            if (packet == null) {
                return;
            }

            try {
                if (this.listener != null) {
                    this.handleRegisterClient(message);
                    this.listener.onSendPacket(packet, sendBle);
                }
            } catch (Exception e) {
                AppLog.warn("[BTService] fail to send BT packet to scooter. id " + message.what + ", " + e);
            }

        }

        private void handleUnregisterClient(Message message) {
            synchronized (ScooterBTService.clientMessengers) {
                if (message.replyTo != null && ScooterBTService.clientMessengers.contains(message.replyTo)) {
                    AppLog.debug("[BTService] unreg client.");
                    ScooterBTService.clientMessengers.remove(message.replyTo);
                }
            }

        }

        public void setListener(ScooterBTService.IncomingHandler.BleEventListener listener) {
            this.listener = listener;
        }

        /**
         * 4096 to 4100 are control messages; every other what carries a packet to send.
         */
        @Override
        public void handleMessage(Message message) {
            try {
                switch (message.what) {
                    case 4096:
                        this.handleRegisterClient(message);
                        break;
                    case 4097:
                        this.handleUnregisterClient(message);
                        break;
                    case 4098:
                        if (this.listener != null) {
                            this.listener.onStopThreads();
                        }
                        break;
                    case 4099:
                        this.dispatchNotify(message);
                        break;
                    case 4100:
                        ScooterBTService service = (ScooterBTService) this.serviceRef.get();
                        if (service != null) {
                            if (service.isScooterUnlockedConnect()) {
                                service.showToast(R.string.security_boost_toast_cannot_get_status_error_handling);
                            } else {
                                AppLog.error("[BTService] CMD_GET_SECURITY_BOOST_STATUS_FAIL && isScooterUnlockedConnect is false");
                            }
                        } else {
                            AppLog.error("[BTService] CMD_GET_SECURITY_BOOST_STATUS_FAIL svr is null");
                        }
                        break;
                    default:
                        this.handleSendPacket(message);
                        break;
                }
            } catch (Exception e) {
                AppLog.error("BTService IncomingHandler:" + e + "," + Utils.getStackTrace(e));
            }

        }

        /**
         * Actions the handler can ask of the service.
         */
        public interface BleEventListener {
            void onBleStop();

            void onBleStart();

            void onBtConnectionToggle();

            void onRenewObcRequest();

            void onStartThreadsRequest();

            void onSendPacket(byte[] packet, boolean sendBle);

            void onBleRestartAdvertise();

            void onStopThreads();
        }
    }

    public class LocalBinder extends Binder {
        public Service getService() {
            return ScooterBTService.this;
        }
    }

    /**
     * Starts in its constructor; getLooper blocks until the looper is ready, and the handler stays
     * null if none is returned.
     */
    public class ServiceHandlerThread extends HandlerThread {
        protected ServiceHandlerThread.ThreadMessageHandler handler = null;
        public long rssiCounter = 0L;

        public ServiceHandlerThread(ScooterBTService service, String name) {
            super(name);
            this.start();
            Looper looper = this.getLooper();
            if (looper == null) {
                return;
            }

            this.handler = new ServiceHandlerThread.ThreadMessageHandler(service, looper);
        }

        /**
         * True while a dummy RSSI run is queued.
         */
        public boolean isRssiNotifyStarted() {
            if (this.handler.hasMessages(8004)) {
                return true;
            }
            return false;
        }

        public void sendRawPacket(byte[] packet) {
            Message message = Message.obtain((Handler) null, 8000);
            Bundle bundle = new Bundle();
            bundle.putByteArray("send_data", packet);
            message.setData(bundle);
            this.handler.sendMessage(message);
        }

        /**
         * Each call is counted to throttle logs. Enabling queues one 8004 run 500 ms ahead unless
         * one is pending, and disabling removes it. Since the 8004 run calls this again while its
         * conditions hold, it repeats every 500 ms.
         */
        public void setRssiNotify(boolean enable) {
            ++this.rssiCounter;
            if (enable) {
                boolean started = this.isRssiNotifyStarted();
                if (!started) {
                    if (this.rssiCounter % 10L == 0L) {
                        AppLog.debug("BTService  setBtRssiNotify(true) isStarted=" + started + "," + this.rssiCounter);
                    }

                    this.handler.removeMessages(8004);
                    this.handler.sendEmptyMessageDelayed(8004, 500L);
                } else {
                    AppLog.debug("BTService  setBtRssiNotify(true) isStarted=" + started + "," + this.rssiCounter);
                }
            } else {
                AppLog.debug("BTService  setBtRssiNotify(false) isStarted=" + this.isRssiNotifyStarted() + "," + this.rssiCounter);
                this.handler.removeMessages(8004);
            }

        }

        /**
         * Queued so that sends already waiting go out before the looper quits.
         */
        public void quitThread() {
            Message message = Message.obtain((Handler) null, 8001);
            this.handler.sendMessage(message);
        }

        protected class ThreadMessageHandler extends Handler {
            protected long dummyRssiCount = 0L;

            public ThreadMessageHandler(ScooterBTService service, Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message message) {
                try {
                    switch (message.what) {
                        // Sends a queued packet on the classic link; skipped when there is no link
                        // thread or no bytes.
                        case 8000:
                            if (ScooterBTService.this.btServerThread == null) {
                                AppLog.debug("[SendHandler]MSG_SEND: skip (mBTServerThread is null)");
                                break;
                            }

                            byte[] packet = message.getData().getByteArray("send_data");
                            if (packet == null) {
                                AppLog.debug("[SendHandler]MSG_SEND: skip (arr is null)");
                                break;
                            }

                            if (packet.length >= 8 && packet[0] == -112 && packet[1] == -76 && packet[2] == 8 && packet[3] == 0 && packet[4] == 0 && packet[5] == 0 && packet[6] == 0) {
                                byte controlCode = packet[7];
                            }

                            ScooterBTService.this.btServerThread.sendPacket(packet);
                            break;
                        case 8001:
                            AppLog.debug("[SendHandler]MSG_QUIT");
                            ServiceHandlerThread.this.quit();
                            break;
                        case 8002:
                            // 8002 and 8003 reset the classic connection with false and true
                            // respectively.
                            ScooterBTService.this.btServerThread.resetConnection(false);
                            break;
                        case 8003:
                            ScooterBTService.this.btServerThread.resetConnection(true);
                            break;
                        // Dummy RSSI: while the state is 3 and the engine is off, sends the
                        // boot-info command and queues itself again; otherwise the loop ends.
                        case 8004:
                            ++this.dummyRssiCount;
                            int state = ScooterBTService.this.btBleManager.getState();
                            int engineStatus = FotaManager.getInstance().getEngineStatus();
                            // Logs every tenth run, starting with the first.
                            if (this.dummyRssiCount % 10L == 1L) {
                                AppLog.debug("BTService  proximity:send_dummy_rssi: btCon=" + ScooterBTService.this.btServerThread.isConnected() + ", scooterState=" + state + "(DS0,BLE_L1,BLE_U2,BT_U3), engine=" + engineStatus + "(Off0On1Lock2), arr=" + Utils.bytesToHex(BtCommandSet.getBootInfoCmd()) + ", count=" + this.dummyRssiCount);
                            }

                            // Wraps the counter after a million runs.
                            if (this.dummyRssiCount > 1000000L) {
                                this.dummyRssiCount = 0L;
                            }

                            if (state == 3) {
                                if (engineStatus == 0) {
                                    byte[] dummyPacket = BtCommandSet.getBootInfoCmd();
                                    ScooterBTService.this.btServerThread.sendPacket(dummyPacket);
                                    ServiceHandlerThread.this.setRssiNotify(true);
                                } else {
                                    AppLog.debug("BTService  send_dummy_rsssi:skip (engineState is not off)");
                                }
                            } else {
                                AppLog.debug("BTService  send_dummy_rsssi:skip (scooter state is not unlock)");
                            }
                            break;
                        default:
                            super.handleMessage(message);
                            break;
                    }
                } catch (Exception e) {
                    AppLog.error("BTService handleMessage:" + e + "," + Utils.getStackTrace(e));
                }

            }
        }
    }
}
