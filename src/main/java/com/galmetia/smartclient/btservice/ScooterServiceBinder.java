/*
 * Client-side facade over the scooter Bluetooth service. Static helpers start that service with
 * intent extras (lock, trunk, security boost, status check, key change), while a shared instance
 * from getInstance binds to it and either calls the service object directly or sends command
 * objects through Messengers. Commands that carry a listener are stored on a private
 * HandlerThread, keyed by command id (info requests also by info type). The service's replies
 * arrive on that thread through the reply Messenger and go to the matching command until it
 * reports completion. Push messages for notify info and dashboard trip data go out to registered
 * listener sets.
 */
package com.galmetia.smartclient.btservice;

import android.app.Activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;

import app.log.AppLog;

import com.galmetia.shared.exception.GalmetiaException;
import com.galmetia.smartclient.BleWidgetProvider;
import com.galmetia.smartclient.btservice.callback.ObjectCallback;
import com.galmetia.smartclient.btservice.command.BTCommandFactory;
import com.galmetia.smartclient.btservice.command.BTCommandWaitReply;
import com.galmetia.smartclient.btservice.command.BaseCommand;
import com.galmetia.smartclient.btservice.command.FotaCommand;
import com.galmetia.smartclient.btservice.command.NaviSoundCommand;
import com.galmetia.smartclient.btservice.command.NaviSoundResetCommand;
import com.galmetia.smartclient.btservice.command.NotifyServerCommand;
import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;
import com.galmetia.smartclient.btservice.command.SecurityBoostCommand;
import com.galmetia.smartclient.btservice.command.SettingSyncCommand;
import com.galmetia.smartclient.btservice.command.extra.PayloadStub;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterFaults;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.util.BluetoothHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import org.joda.time.DateTime;

/**
 * A helper class to ease binding to the Scooter BT Service
 */

public class ScooterServiceBinder {
    /**
     * Shared instance, created lazily on the first getInstance call; the static helpers use it for
     * direct calls and widget status.
     */
    private static ScooterServiceBinder instance = null;
    /**
     * Public copies of the BLE thread's connection-state values, taken when this class is
     * initialised, so callers can compare states without referencing ScooterBleThread.
     */
    public static int BLE_STATE_DISCONNECTED = ScooterBleThread.stateDisconnected;
    public static int BLE_STATE_CONNECTING = ScooterBleThread.stateConnecting;
    public static int BLE_STATE_CONNECTED = ScooterBleThread.stateConnected;
    /**
     * Find-scooter command keys: A sound and light, B light, C sound.
     */
    public static int commandKeyA = ScooterBleThread.FIND_BY_SOUND_AND_LIGHT;
    public static int commandKeyB = ScooterBleThread.FIND_BY_LIGHT;
    public static int commandKeyC = ScooterBleThread.FIND_BY_SOUND;
    /**
     * True between onServiceConnected and onServiceDisconnected or unbindServer. The settings,
     * info, error-data, notify and sendBtCommand paths return early while it is false.
     */
    private boolean bound = false;
    /**
     * Local service object from the LocalBinder. Null before the first connect and after a
     * disconnect; nearly every direct-call method checks it first and returns a neutral value
     * (false, 0, null) when it is missing.
     */
    private ScooterBTService scooterService;
    /**
     * Thread that owns the pending-command table and receives service replies. It is created on
     * connect, and unbindServer quits it and nulls it so the next connect builds a fresh one.
     */
    private CommandHandlerThread handlerThread;
    /**
     * Messenger for the service's own handler. Commands and control messages are only sent once
     * this is set in onServiceConnected.
     */
    private Messenger serviceMessenger;
    /**
     * Messenger wrapping the command thread's handler. It is attached as replyTo on every outgoing
     * message, so the service's replies land on the command thread.
     */
    private Messenger replyMessenger;
    /**
     * Posts result callbacks (error data, OBC battery info) and the delayed proximity reset onto
     * the main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached pool that runs each TimeoutChecker; every timed settings write occupies one pooled
     * thread while its check loop is sleeping.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    public ScooterServiceBinder() {
        new PayloadStub();
    }

    /**
     * Background looper thread that tracks commands awaiting replies and dispatches every message
     * the service sends back, including unsolicited notify and trip-data pushes.
     */
    private class CommandHandlerThread extends HandlerThread {
        private Handler commandHandler;
        /**
         * Commands waiting for replies, keyed by command id, or by id*100+type for scooter info
         * requests; at most one live command per key.
         */
        private SparseArray<BaseCommand> pendingCommands = new SparseArray<BaseCommand>();
        /**
         * Guards pendingCommands, because enqueueCommand runs on caller threads while replies are
         * handled on this looper thread.
         */
        private final Object commandsLock = new Object();

        public CommandHandlerThread(String name) {
            super(name);
            // The thread must be started before getLooper; getLooper then blocks until the looper
            // exists.
            start();
            Looper looper = getLooper();
            // getLooper returns null only if the thread is not alive. Then no handler or reply
            // Messenger is created, and replies cannot be received.
            if (looper == null) {
                return;
            }
            commandHandler = new Handler(looper) {
                public void handleMessage(Message msg) {
                    final int messageWhat = msg.what;
                    boolean bIsFinish;
                    final Bundle data = msg.getData();
                    if (data == null) {
                        AppLog.debug("[BTBinder] null data");
                        return;
                    } else {
                        // Parcelables in the reply bundle are ChargerPayload objects, so the
                        // bundle needs that class's loader before getParcelable can unmarshal
                        // them.
                        data.setClassLoader(ChargerPayload.class.getClassLoader());
                    }

                    // Ids 160, 161, 162, 163, 173, 190 and 216 are replies to registered commands;
                    // 169 and 195 are pushes fanned out to listeners; -1 is the local quit signal;
                    // anything else goes to the default Handler.
                    switch (messageWhat) {
                        case 160:
                        case 161:
                        case 162:
                        case 163:
                        case 173:
                        case 190:
                        case 216: {
                            int key = messageWhat;

                            // scooter info commands are keyed by command id and info type
                            if (messageWhat == 162) {
                                // For example, a reply with arg1 = 9 looks up key 16209 and one
                                // with arg1 = 14 looks up 16214, matching the keys enqueueCommand
                                // built from each command's status.
                                key = messageWhat * 100 + msg.arg1;
                            }

                            // Lookup, handling and removal happen under one lock, so a concurrent
                            // enqueue for the same key cannot slip in between a finishing reply
                            // and its removal.
                            synchronized (commandsLock){
                                final BaseCommand cmd = pendingCommands.get(key);
                                bIsFinish = false;

                                if (cmd != null) {
                                    // The command consumes the reply and returns true once it has
                                    // everything it needs. Multi-packet exchanges return false on
                                    // the intermediate replies and stay registered.
                                    bIsFinish = cmd.handleMessage(msg);
                                }

                                if(msg.what == 162 && cmd == null){
                                    AppLog.warn("[BTBinder] can't find in mCommands key="+key);
                                }

                                if(msg.what == 163){
                                    AppLog.warn("[BTBinder] CMD_SET_SETTING key="+key+", finish="+bIsFinish+", size="+pendingCommands.size()+", command="+cmd);
                                }

                                // Only a finished command is removed. An unmatched reply is just
                                // logged (for info replies) and dropped; it does not create an
                                // entry.
                                if (cmd != null && bIsFinish) {
                                    AppLog.warn("[BTBinder] remove cmd: id=" + cmd.getCommandId() + ", type=" + cmd.getStatus() + ", isFinish()=" + cmd.isEnabled() + ", bIsFinish=" + bIsFinish);
                                    pendingCommands.remove(key);
                                }
                            }
                            break;
                        }

                        // Notify-info push: the payload bytes are parsed, and a null parse result
                        // ends handling without calling any listener. Any exception, such as a
                        // missing "data" parcelable, is logged rather than crashing the looper.
                        case 169: {
                            try {
                                ChargerPayload payload = data.getParcelable("data");
                                NotifyInfo notifyInfo = NotifyInfo.parse(payload.getPayload());

                                if (notifyInfo == null) {
                                    AppLog.error("CMD_NOTIFY_INFO: data is null");
                                    return;
                                }

                                final ArrayList<NotifyInfoListener> listeners;
                                // The set is copied under the binder's monitor, the same lock held
                                // by the synchronized add/remove methods. Listeners can then
                                // register or unregister during the callback without a
                                // concurrent-modification failure.
                                synchronized (ScooterServiceBinder.this) {
                                    listeners = new ArrayList<NotifyInfoListener>(notifyInfoListeners);
                                }
                                for (final NotifyInfoListener listener : listeners) {
                                    listener.onNotifyInfo(notifyInfo);
                                }
                            } catch (Exception e) {
                                AppLog.error("ScooterBTServiceBinder CMD_NOTIFY_INFO:" + e + "," + Utils.getStackTrace(e));
                            }
                            break;
                        }

                        // Local quit request from sendQuitMessage; because it is queued, replies
                        // already waiting ahead of it are still handled before the looper stops.
                        case -1: {
                            quit();
                            break;
                        }

                        // Dashboard trip-data push, handled like notify info: parse, skip on null,
                        // snapshot the listener set under the binder's monitor, then notify each
                        // listener on this thread.
                        case 195:
                            try {
                                ChargerPayload payload = data.getParcelable("data");
                                DashboardTripData mountData = DashboardTripData.parse(payload.getPayload());

                                if (mountData == null) {
                                    AppLog.error("MountData: mountdata is null");
                                    break;
                                }

                                // A de-rating value of 1 is only logged; the data still goes to
                                // the listeners unchanged.
                                if(mountData.deRating == 1L)
                                {
                                    AppLog.warn("MountData:  mDeRating is " + mountData.deRating);
                                }

                                final ArrayList<MountDataListener> listeners;
                                synchronized (ScooterServiceBinder.this) {
                                    listeners = new ArrayList<MountDataListener>(mountDataListeners);
                                }
                                for (final MountDataListener listener : listeners) {
                                    listener.onMountData(mountData);
                                }
                            }catch ( Exception e)
                            {
                                AppLog.error("MountData:"+e+","+ Utils.getStackTrace(e));
                            }
                            break;
                        // Unknown message ids fall through to Handler's default handling and are
                        // otherwise ignored.
                        default: {
                            super.handleMessage(msg);
                        }
                    }
                }
            };
            // Assigned to the outer field, so every Messenger send made by this binder directs its
            // replies into the handler above.
            replyMessenger = new Messenger(commandHandler);
        }

        /**
         * Read without the lock, so the value can be stale by the time it is used.
         */
        public int pendingCount() {
            return pendingCommands.size();
        }

        /**
         * Quits via a queued message rather than quit() directly, so pending replies are drained
         * first.
         */
        public void sendQuitMessage() { //stop the thread
            commandHandler.sendEmptyMessage(-1);
        }

        /**
         * Removes by raw key, so it only matches commands stored under their plain id (such as 163
         * for setting writes), not the composite keys of info requests.
         */
        public void removeCommand(int commandID) {
            synchronized (commandsLock) {
                pendingCommands.remove(commandID);
            }
        }

        /**
         * Sends a command to the service and, when it has a listener, registers it for replies
         * first. Preconditions: the service Messenger is set and cmd is non-null; otherwise the
         * call is silently dropped and the listener is never invoked.
         */
        public void enqueueCommand(BaseCommand cmd) {
            if (serviceMessenger == null) {
                return;
            }
            if (cmd == null) {
                return;
            }

            // Commands without a listener are never stored, so any reply for them finds no entry;
            // notifyServer and requestBatteryCommand send commands this way.
            if ((cmd.listener) != null) {
                synchronized (commandsLock) {
                    int key = cmd.getCommandId();
                    if (cmd instanceof ScooterInfoCommand) {
                        // Info requests share id 162, so the requested type is folded into the
                        // key: type 5 gives 162*100+5 = 16205. This lets different info types be
                        // in flight at the same time.
                        key = key * 100 + cmd.getStatus();
                    }
                    final BaseCommand currCommand = pendingCommands.get(key);

                    // A duplicate request for a key whose earlier command has not timed out is
                    // dropped entirely: it is neither sent nor registered, and its listener never
                    // runs. A timed-out entry is overwritten by the new command.
                    if (currCommand != null && !currCommand.isTimedOut()) {
                        AppLog.debug("[BTBinder] Cmd is still executing. key=" + key + ", id=" + currCommand.getCommandId() + ", type=" + currCommand.getStatus());
                        return;
                    }
                    pendingCommands.put(key, cmd);
                }
            }

            // Registration happens before execute, so a reply that arrives very quickly still
            // finds its command in the table.
            Message msg = new Message();
            msg.replyTo = replyMessenger;
            cmd.execute(msg, serviceMessenger);
        }
    }

    /**
     * Bridges the platform's bind lifecycle to this binder's state: connect fills in the service,
     * messengers and command thread; disconnect clears the service references.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            AppLog.debug("[BTBinder] service connected. tid=" + Thread.currentThread().getId() + ", HanlderThread=" + handlerThread);

            // The command thread, and with it replyMessenger, is created before anything is sent.
            // The 4096 message below therefore carries a valid reply address.
            if (handlerThread == null) {
                handlerThread = new CommandHandlerThread("BTHandler");
            }

            bound = true;
            // The cast assumes the service returns its LocalBinder, which holds only when it runs
            // in this process.
            ScooterBTService.LocalBinder binder = (ScooterBTService.LocalBinder) service;
            scooterService = (ScooterBTService) binder.getService();
            // Weak-reference wrapper around the connected service, cleared again in
            // onServiceDisconnected.
            serviceConnector = new ServiceWeakRef(scooterService);

            IBinder mt = scooterService.getMessengerBinder();
            // All later command traffic uses this Messenger around the service's own binder, not
            // the LocalBinder.
            serviceMessenger = new Messenger(mt);

            if (scooterService != null) {
                // The return value is ignored; the call is made with type 0 right after
                // connecting.
                scooterService.checkConnected(0);
            }

            // First control message after connect; sendMessageToService sets replyTo so the
            // service can answer on the command thread.
            sendMessageToService(Message.obtain(null, 4096));
        }

        // Only bound and the service references are cleared; serviceMessenger and handlerThread
        // keep their values until unbindServer or the next connect.
        public void onServiceDisconnected(ComponentName arg0) {
            AppLog.debug("[BTBinder] onServiceDisconnected:" + arg0 + ", tid=" + Thread.currentThread().getId());
            bound = false;
            scooterService = null;
            serviceConnector = null;
        }
    };

    /**
     * Fire-and-forget send of a control message. A null message or a missing service Messenger is
     * a no-op, and a RemoteException is logged and swallowed.
     */
    private void sendMessageToService(final Message msg) {
        try {
            if (msg == null || serviceMessenger == null) {
                return;
            }
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
        } catch (RemoteException mE) {
            AppLog.warn("[BTBinder] send msg to service fail.");
        }
    }

    /**
     * Get the instance of the ScooterServiceBinder
     *
     * @return BTServiceBinder instance
     */
    /**
     * Starts the service, which brings up the scooter links for the default scooter.
     */
    public static void attach(final Activity activity) {
        // Only starts the service; it does not bind, so the instance methods still see no service
        // until addClient or bindServer connects.
        startService(activity);
    }

    /**
     * Binds the activity to the service; removeClient unbinds it.
     */
    public void addClient(final Activity activity) {
        // Each Activity binds through the same serviceConnection, so connect and disconnect
        // callbacks update the one shared state of this binder.
        bindServer(activity);
    }

    public void removeClient(final Activity activity) {
        unbindServer(activity);
    }

    /**
     * Same result as isPaired: default scooter MAC, bonded-device lookup and stored pairing time.
     */
    public boolean isPairedState() {
        return isPaired();
    }

    /**
     * Routes to startUnlockService, which falls back to a direct unlockAndLock call when the
     * service cannot be started.
     */
    public static void toggleLock(final Context context, final boolean handleSend) {
        startUnlockService(context, handleSend);
    }

    public static void toggleSecurityBoost(final Context context, final boolean handleSend) {
        startSecurityBoostService(context, handleSend);
    }

    public static void requestStatusUpdate(final Context context) {
        startConnectionCheckService(context);
    }

    public static void openTrunk(final Context context, final boolean handleSend) {
        startOpenTrunkService(context, handleSend);
    }

    /**
     * True when the firmware reported by the default scooter supports the key change.
     */
    public boolean isKeyChangeSupported() {
        // False when no firmware version has been recorded yet.
        FWVersionData fw = AppConfig.getInstance().getScooterFwVersion();
        return fw != null && fw.isSupportKeyChange();
    }

    /**
     * True while the classic server thread is up and waiting for the scooter to connect.
     */
    public boolean hasPendingConnection() {
        // True only with a service whose classic server thread is running but not yet connected;
        // false when the service is absent.
        return scooterService != null && !scooterService.isBtServerThreadStopped() && !scooterService.isBtConnected();
    }

    /**
     * Lazily creates the shared instance; callers that construct their own instance get separate
     * binding state.
     */
    public static ScooterServiceBinder getInstance() {
        if (instance == null) {
            instance = new ScooterServiceBinder();
        }

        return instance;
    }

    public static void startChangeKeyService(Context ctx) {
        if (ctx != null) {
            // start service with intent
        } else {
            AppLog.warn("startChangeKey ctx is 0");
        }
        // The key-change request is carried as the "doChangekey" extra set to 1; the service reads
        // it when the start intent is delivered.
        final Intent intent = new Intent(ctx, ScooterBTService.class);
        intent.putExtra("doChangekey", 1);
        ctx.startService(intent);
    }

    /**
     * Plain start with no action extras; a null context returns immediately and any start failure
     * is logged instead of thrown.
     */
    public static void startService(final Context context){
        if(context == null){
            return;
        }
        try {
            final Intent intent = new Intent(context, ScooterBTService.class);
            context.startService(intent);
        } catch (Exception e) {
            AppLog.errorTagged("ScooterBTServiceBinder", "startService:" + e + "," + Utils.getStackTrace(e));
        }
    }

    public static void startConnectionCheckService(final Context context) {
        if (context != null) {
            // start service with intent
        } else {
            AppLog.warn("startServiceWithConnectionCheck ctx is 0");
        }

        // Status-check intent; unlike the lock, trunk and boost helpers, a failed start here has
        // no direct-call fallback and is only logged.
        final Intent intent = new Intent(context, ScooterBTService.class);
        intent.putExtra("check_bt_ble_connected", 1);

        try {
            context.startService(intent);
        } catch (Exception e) {
            AppLog.warn("BleWidgetProvider onUpdate start service on background: " + e.getMessage());
        }
    }

    public static void startOpenTrunkService(final Context context, final boolean handleSend) {
        if (context != null) {
            // start service with intent
        } else {
            AppLog.warn("startServiceWithOpenTrunk ctx is 0");
        }
        // When startService throws (the log text names the app being in the background), the same
        // action is attempted through the bound instance with mode 1.
        final Intent intent = new Intent(context, ScooterBTService.class);
        intent.putExtra("doOpenTrunk", 1);
        try {
            context.startService(intent);
        } catch (Exception e) {
            AppLog.warn("start service with open trunk when app in background: " + e.getMessage() + "," + Utils.getStackTrace(e));
            callServiceDirectly(1, context, handleSend);
        }
    }

    public static void startSecurityBoostService(final Context context, final boolean handleSend) {
        if (context != null) {
            // start service with intent
        } else {
            AppLog.warn("startServiceWithSecurityBoost ctx is 0");
        }
        final Intent intent = new Intent(context, ScooterBTService.class);
        // handleSend is forwarded under "doHandleLock" for the service; the fallback passes it to
        // doSecurityBoost as isPhoneSend.
        intent.putExtra("doSecurityBs", 1).putExtra("doHandleLock", handleSend);
        try {
            context.startService(intent);
        } catch (Exception e) {
            AppLog.warn("start service with security boost when app in background: " + e.getMessage() + "," + Utils.getStackTrace(e));
            callServiceDirectly(3, context, handleSend);
        }
    }

    public static void startUnlockService(final Context context, final boolean handleSend) {
        if (context != null) {
            // start service with intent
        } else {
            AppLog.warn("startServiceWithUnlock ctx is 0");
        }
        final Intent intent = new Intent(context, ScooterBTService.class);
        // Mode 2 fallback runs unlockAndLock(handleSend) on the bound instance, then refreshes the
        // widget.
        intent.putExtra("doUnLock", 1).putExtra("doHandleLock", handleSend);
        try {
            context.startService(intent);
        } catch (Exception e) {
            AppLog.warn("start service with unlock when app in background: " + e.getMessage() + "," + Utils.getStackTrace(e));
            callServiceDirectly(2, context, handleSend);
        }
    }

    /**
     * Maps the current connection state to a widget state: 2 for locked-connected, 3 or 1 for
     * unlocked-connected depending on feature 101, and 0 for neither. Exceptions are logged so a
     * widget refresh cannot break the caller.
     */
    private static void updateWidgetStatus(final Context context) {
        try {
            boolean isLocked = getInstance().isScooterLockedConnect();
            boolean isUnlocked = getInstance().isScooterUnlockedConnect();

            AppLog.debug("[BTBinder] updateWidgetWihtConStatus: isScooterLockedConnect=" + isLocked + ", isScooterUnlockedConnect=" + isUnlocked + ", onlybel=" + AppConfig.getInstance().isFeature101Enabled());

            // Locked is tested first, so if both state queries return true the widget shows 2.
            if (isLocked) {
                BleWidgetProvider.updateWidget(context, 2);
            } else {
                if (isUnlocked) {
                    if (AppConfig.getInstance().isFeature101Enabled()) {
                        BleWidgetProvider.updateWidget(context, 3);
                    } else {
                        BleWidgetProvider.updateWidget(context, 1);
                    }
                } else {
                    BleWidgetProvider.updateWidget(context, 0);
                }
            }
        } catch (Exception e) {
            AppLog.warn("[BTBinder] updateWidgetWihtConStatus:: " + e.getMessage() + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * Validation step of the security-boost chain: it errors when there is no service or the
     * scooter is not unlocked-connected, and otherwise emits TRUE.
     */
    private void validateSecurityBoostAsync(final SingleEmitter<Boolean> n) {
        if (scooterService == null) {
            AppLog.error("[BTBinder] validateSecurityBoost is null");
            n.onError(new GalmetiaException.LossBTCommand("[BTBinder] mBTService is null"));
            return;
        }

        if (!isScooterUnlockedConnect()) {
            AppLog.error("[BTBinder] validateSecurityBoost scooter is not unlock state");
            n.onError(new GalmetiaException.IllegalConnectStateException("[BTBinder] validateSecurityBoost scooter is not unlock state"));
            return;
        }

        n.onSuccess(Boolean.TRUE);
    }

    /**
     * Sends command 196 and completes the Single when the listener receives a
     * SecurityBoostCommand. If the command is dropped by enqueueCommand (duplicate or no
     * Messenger) or the reply is another type, the Single never emits.
     */
    private void enableSecurityBoostCommand(final SingleEmitter<Boolean> n) {
        if (handlerThread == null) {
            n.onError(new GalmetiaException.BTCommandFailed("mHandlerThread is null"));
            return;
        }
        BaseCommand e = BTCommandFactory.create(196, new BaseCommand.Listener() {
            @Override
            public void onServiceCommand(final BaseCommand cmd) {
                AppLog.debugTagged("ScooterBTServiceBinder", "securityBoostEnable callback recevied... ");
                AppLog.debugTagged("ScooterBTServiceBinder", "securityBoostEnable command " + (cmd instanceof SecurityBoostCommand ? "is" : "is not") + " BTCommandSecurityBoost... ");
                // Any other command type reaching this listener leaves the emitter pending.
                if (cmd instanceof SecurityBoostCommand) {
                    n.onSuccess(Boolean.TRUE);
                }
            }
        });
        handlerThread.enqueueCommand(e);
    }

    /**
     * TRUE goes on to send the enable command; FALSE short-circuits to an immediate FALSE result
     * without touching the service.
     */
    private SingleSource<Boolean> securityBoostResult(final Boolean enabled) {
        return enabled ? Single.<Boolean>create(n -> enableSecurityBoostCommand(n)) : Single.just(Boolean.FALSE);
    }

    /**
     * Fallback used when the service cannot be started with an intent. Mode 1 opens the trunk, 2
     * unlocks or locks, 3 toggles security boost, and any other value does nothing. Failures are
     * logged.
     */
    private static void callServiceDirectly(final int mode, final Context context, final boolean handleSend) {
        try {
            AppLog.warn("[BTBinder] callServiceDirectly: " + mode + "," + context + "," + handleSend);
            if (mode == 1)
                getInstance().openTrunk();
            else if (mode == 2) {
                getInstance().unlockAndLock(handleSend);
            } else if (mode == 3) {
                getInstance().doSecurityBoost(handleSend);
            }
        } catch (Exception e) {
            AppLog.warn("[BTBinder] callServiceDirectly: " + e.getMessage() + "," + Utils.getStackTrace(e));
        }
        // The widget is refreshed whether or not the direct call succeeded or threw, so it
        // reflects the state the action left behind.
        updateWidgetStatus(context);
    }

    /**
     * Drops messages with this id still queued on the command thread, so replies from an earlier
     * exchange of the same kind never reach the command about to be registered.
     */
    private void removeCommandMessages(final int what) {
        if (handlerThread != null && !(handlerThread.commandHandler == null)) {
            handlerThread.commandHandler.removeMessages(what);
        }
    }

    /**
     * Returns null without a service; otherwise the service's answer to the given challenge bytes.
     */
    public byte[] getChallengeData(final byte[] challengeData) {
        if (scooterService == null) {
            AppLog.error("[BTBinder] getChallengeData() skip (mBTService is null)");
            return null;
        }
        return scooterService.getChallengeData(challengeData);
    }

    public void sendPhoneFotaAbort() {
        if (scooterService == null) {
            AppLog.error("[BTBinder] sendPhoneFotaAbort() null");
            return;
        }
        scooterService.sendPhoneFotaAbort();
    }

    /**
     * Emits only the true values of the connection-state stream, so subscribers see connect events
     * and never disconnects.
     */
    public Observable<Boolean> isConnectedAsync() {
        return getConnectionState().filter(state -> state);
    }

    @SuppressWarnings("WeakerAccess")
    public Observable<Boolean> getConnectionState() {
        // Without a service the stream fails immediately with IllegalConnectStateException instead
        // of waiting for a connection.
        return scooterService != null ? scooterService.getConnectStateObservable() : Observable.error(new GalmetiaException.IllegalConnectStateException());
    }

    /**
     * Forwards the flag to the service's setForceBle; no-op without a service.
     */
    public void setPairingMode(final boolean enabled) {
        if (scooterService == null) {
            AppLog.error("[BTBinder] setDoPairing() mBTService is null");
            return;
        }

        scooterService.setForceBle(enabled);
    }

    /**
     * Requests info type 9, like requestScooterInfoDefault, but skips the bound check and returns
     * nothing. The listener runs only once the command reports itself finished.
     */
    public void requestScooterInfo(final ScooterInfoListener listener) {
        final BaseCommand cmd = BTCommandFactory.create(162, new BaseCommand.Listener() {
            @Override
            public void onServiceCommand(final BaseCommand cmd) {
                if (listener == null) {
                    return;
                }

                // Intermediate callbacks, where the command is not yet finished, are ignored, so
                // the listener sees at most the final result.
                if (cmd.isEnabled()) {
                    listener.onScooterInfo((ScooterInfoCommand) cmd);
                    return;
                }
            }
        });
        ((ScooterInfoCommand) cmd).setStatus(9);
        if (handlerThread != null) {
            handlerThread.enqueueCommand(cmd);
        }
    }

    /**
     * Builds a fresh settings object with only setting 17 pending and writes it as type 39, with
     * the filter also limited to 39.
     */
    public void requestSettingsByKey(int i, SettingsCallback callback) {
        final ScooterSettings ss = ScooterSettings.create();
        ss.getSetting17().setPendingValue(i);
        getInstance().setScooterSettingsForType(39, new int[]{39}, ss, callback);
    }

    /**
     * Fetches the fault list (command 161) and posts the outcome to the main looper. A null parse
     * result is reported as onFail with an empty ErrorData. Nothing happens while unbound.
     */
    public void requestScooterErrorData(final ScooterErrorCallback callback) {
        if (!bound) {
            AppLog.warn("getScooterErrorData: mBond is false");
            return;
        }

        final BTCommandWaitReply cmd = (BTCommandWaitReply) BTCommandFactory.create(161, new BaseCommand.Listener() {
            @Override
            public void onServiceCommand(final BaseCommand cmd) {
                final BTCommandWaitReply commandScooterError = (BTCommandWaitReply) cmd;
                // Built from the reply's record list and its last-update time; a null result goes
                // to the failure branch.
                final ScooterFaults faultObj = ScooterFaults.fromRecords(commandScooterError.getInfoList(), commandScooterError.getLastUpdateTime());
                if (faultObj != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(faultObj);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(new ErrorData());
                        }
                    });
                }
            }
        });
        if (handlerThread != null) {
            handlerThread.enqueueCommand(cmd);
        }
    }

    public void setPhoneMountMode(final boolean phoneMountMode) {
        if (scooterService == null) {
            AppLog.error("[BTBinder] setPhoneMountMode() mBTService is null");
            return;
        }

        scooterService.setEngineAutoStart(phoneMountMode);
    }

    public boolean requestScooterInfoDefault(final ScooterInfoListener listener) {
        return requestScooterInfoByType(listener, 9);
    }

    /**
     * Settings write (command 163) guarded by an inactivity timeout. Progress and completion go to
     * the callback, and a TimeoutChecker on the executor fails the request and removes the pending
     * entry if no progress arrives within the given milliseconds.
     */
    public void setScooterSettingsWithTimeout(final boolean isPhoneSend, final int[] filterIdList, final ScooterSettings scooterSettings, final SettingsCallback callback, final int timeout) {
        if (!bound) {
            AppLog.warn("setScooterSettings: mBond is false");
            return;
        }

        // Timeout action: report failure, then drop key 163 so a later write is not rejected as a
        // duplicate still in flight.
        final TimeoutChecker timeCheck = new TimeoutChecker(timeout, new Runnable() {
            @Override
            public void run() {
                AppLog.warn("[BTBinder][BTCmdSet] set settings timeout. setScooterSettings:" + callback);
                if (callback != null) {
                    callback.onFail();
                }
                if (handlerThread != null) {
                    // Removal after timeout lets enqueueCommand accept the next write; a late
                    // reply for the old write then finds no entry and is dropped.
                    handlerThread.removeCommand(163);
                }
            }
        });

        final BaseCommand.Listener cmdListener = new BaseCommand.Listener() {
            @Override
            public void onServiceCommand(final BaseCommand cmd) {
                final SettingSyncCommand settingCmd = (cmd instanceof SettingSyncCommand) ? ((SettingSyncCommand) cmd) : null;
                if (settingCmd != null && callback != null) {
                    // Called on every progress callback, so the deadline restarts from the latest
                    // packet. With a 10000 ms timeout and progress at 3 s and 8 s, the write fails
                    // only if nothing arrives before 18 s.
                    timeCheck.markStarted();
                    callback.onProgress(settingCmd.getPacketSize(), settingCmd.getSettingCount());
                    if (settingCmd.isEnabled()) {
                        // Marking finished before calling back stops the checker loop, so a
                        // completed write is never also reported as a timeout.
                        timeCheck.markFinished();
                        if (settingCmd.isNotFailed()) {
                            callback.onSuccess(-1, settingCmd);
                        } else {
                            callback.onFail();
                        }
                    }
                }
            }
        };

        // Clears stale 163 replies before the new write is registered under the same key.
        removeCommandMessages(163);

        final SettingSyncCommand cmd = (SettingSyncCommand) BTCommandFactory.create(163, cmdListener);
        cmd.setSettings(scooterSettings);

        if (filterIdList != null) {
            cmd.setSettingTypes(filterIdList);
        }

        // The isPhoneSend flag is passed to the command as its finish-on-fail setting.
        cmd.setFinishOnFail(isPhoneSend);

        // The change flags are consumed here, so a changed sound or light theme is carried by the
        // next write only; later writes leave the theme ids unset unless they change again.
        if(AppConfig.getInstance().isSoundSettingChanged())
        {
            cmd.setSoundThemeId(AppConfig.getInstance().getSoundSetting());
            AppConfig.getInstance().setSoundSettingChangeFlag(false);
        }
        // Sync smart lighting percentage settings
        if(AppConfig.getInstance().isLightSettingChanged())
        {
            cmd.setLightThemeId(AppConfig.getInstance().getLightSetting());
            AppConfig.getInstance().setLightSettingChangeFlag(false);
        }

        if (handlerThread != null) {
            handlerThread.enqueueCommand(cmd);
        }
        // Submitted after enqueue. If progress has not arrived by the time call() runs, the
        // countdown starts from that moment. A null callback means markStarted and markFinished
        // are never called, so the check always runs to its timeout action.
        executor.submit(timeCheck);
    }

    /**
     * Requests one info type. Returns false when unbound or without a command thread, and true
     * once the command is handed to enqueueCommand, even if it is then dropped as a duplicate.
     */
    public boolean requestScooterInfoByType(final ScooterInfoListener listener, final int type) {
        if (!bound) {
            AppLog.warn("getScooterInfo mBond is false");
            return false;
        }
        final BaseCommand cmd = BTCommandFactory.create(162, new BaseCommand.Listener() {
            @Override
            public void onServiceCommand(final BaseCommand cmd) {
                AppLog.debugTagged("ScooterBTServiceBinder", "getScooterInfo ==> type <" + type + ">, " + "callback : " + cmd);

                if (listener == null) {
                    return;
                }

                if (cmd.isEnabled()) {
                    listener.onScooterInfo((ScooterInfoCommand) cmd);
                    return;
                }
            }
        });
        ((ScooterInfoCommand) cmd).setStatus(type);

        // The type set via setStatus becomes part of the table key (162*100+type), so requests for
        // different types do not block each other.
        if (handlerThread != null) {
            handlerThread.enqueueCommand(cmd);

            return true;
        }

        return false;
    }

    /**
     * Writes the given type with no setting filter, so every setting in the object is sent.
     */
    public void setScooterSettingsForTypeDefault(final int type, final ScooterSettings scooterSettings, final SettingsCallback callback) {
        setScooterSettingsForType(type, null, scooterSettings, callback);
    }

    /**
     * Reads settings (command 160), optionally filtered by type ids. On completion the callback
     * gets the settings, or an empty ErrorData when none were parsed. No-op while unbound.
     */
    public void getScooterSettings(final WebApiTask2.Callback callback, final int[] typeFilter) {
        if (!bound) {
            AppLog.warn("getScooterSettings: mBond is false");
            return;
        }

        final BaseCommand.Listener cmdListener = new BaseCommand.Listener() {
            @Override
            public void onServiceCommand(final BaseCommand cmd) {
                final SettingSyncCommand settingCmd = (cmd instanceof SettingSyncCommand) ? ((SettingSyncCommand) cmd) : null;

                if (settingCmd == null)
                    return;
                if (settingCmd.isEnabled()) {
                    ScooterSettings setting = settingCmd.getSettings();
                    if (setting != null) {
                        callback.onSuccess(setting);
                        // The theme ids reported by the scooter are stored back into AppConfig
                        // after the callback, so later writes compare against what the scooter
                        // reported.
                        AppConfig.getInstance().setSoundSetting(settingCmd.getSoundThemeId());
                        AppConfig.getInstance().setLightSetting(settingCmd.getLightThemeId());
                    } else {
                        callback.onFail(new ErrorData());
                    }
                }
            }
        };

        // Clears queued 160 replies so an earlier read cannot complete this one.
        removeCommandMessages(160);
        final SettingSyncCommand cmd = (SettingSyncCommand) BTCommandFactory.create(160, cmdListener);
        if (typeFilter != null) {
            cmd.setSettingTypes(typeFilter);
        }

        // Unlike the write paths, the stored sound theme is always attached to a read, regardless
        // of the change flag.
        cmd.setSoundThemeId(AppConfig.getInstance().getSoundSetting());

        if (handlerThread != null) {
            handlerThread.enqueueCommand(cmd);
        }
    }

    /**
     * Settings write for one setting type, without a timeout. The type is set as the command
     * status, which the success callback reports back; for this command class it does not change
     * the table key, which stays 163.
     */
    public void setScooterSettingsForType(final int type, final int[] typefilter, final ScooterSettings scooterSettings, final SettingsCallback callback) {
        if (!bound) {
            AppLog.warn("setScooterSettingsForType: mBond is false type=" + type);
            return;
        }

        final BaseCommand.Listener cmdListener = new BaseCommand.Listener() {
            @Override
            public void onServiceCommand(final BaseCommand cmd) {
                final SettingSyncCommand settingCmd = (cmd instanceof SettingSyncCommand) ? ((SettingSyncCommand) cmd) : null;
                if (settingCmd == null || callback == null) {
                    return;
                }

                callback.onProgress(settingCmd.getPacketSize(), settingCmd.getSettingCount());

                if (settingCmd.isEnabled()) {
                    if (settingCmd.isNotFailed()) {
                        // Reports the command's status, which is the type passed in, unless the
                        // command changed it.
                        callback.onSuccess(settingCmd.getStatus(), settingCmd);
                    } else {
                        callback.onFail();
                    }
                }
            }
        };

        removeCommandMessages(163);

        final SettingSyncCommand cmd = (SettingSyncCommand) BTCommandFactory.create(163, cmdListener);
        cmd.setSettings(scooterSettings);
        cmd.setStatus(type);

        if (typefilter != null) {
            cmd.setSettingTypes(typefilter);
        }

        if(AppConfig.getInstance().isSoundSettingChanged())
        {
            cmd.setSoundThemeId(AppConfig.getInstance().getSoundSetting());
            AppConfig.getInstance().setSoundSettingChangeFlag(false);
        }
        // Sync smart lighting percentage settings
        if(AppConfig.getInstance().isLightSettingChanged())
        {
            cmd.setLightThemeId(AppConfig.getInstance().getLightSetting());
            AppConfig.getInstance().setLightSettingChangeFlag(false);
        }

        if (handlerThread != null) {
            handlerThread.enqueueCommand(cmd);
        }
    }

    /**
     * Reads one settings type. Intermediate and non-settings callbacks are ignored, and a null
     * callback is only logged when the command finishes.
     */
    public void getScooterSettingsForType(final int type, final WebApiTask2.Callback callback) {
        if (!bound) {
            AppLog.warn("getScooterSettingsForType: mBond is false");
            return;
        }

        final BaseCommand.Listener cmdListener = new BaseCommand.Listener() {
            @Override
            public void onServiceCommand(final BaseCommand cmd) {
                final SettingSyncCommand settingCmd = (cmd instanceof SettingSyncCommand) ? ((SettingSyncCommand) cmd) : null;
                if (settingCmd == null || !settingCmd.isEnabled()) {
                    return;
                }

                if (callback == null) {
                    AppLog.error("getScooterSettingsForType:" + type);
                    return;
                }

                ScooterSettings settings = settingCmd.getSettings();
                if (settings != null) {
                    callback.onSuccess(settings);
                } else {
                    callback.onFail(new ErrorData());
                }
            }
        };

        removeCommandMessages(160);
        final SettingSyncCommand cmd = (SettingSyncCommand) BTCommandFactory.create(160, cmdListener);
        cmd.setStatus(type);

        if (handlerThread != null) {
            handlerThread.enqueueCommand(cmd);
        }
    }

    /**
     * Hands the bytes to the service's setSecurityKey; returns true whenever a service is present,
     * without reporting that call's outcome.
     */
    public boolean sendRawCommand(byte[] raw) {
        if (scooterService == null) {
            return false;
        }
        scooterService.setSecurityKey(raw);
        return true;
    }

    /**
     * Forwards to the service's requestSmartStartUnlockStatus; no-op without a service.
     */
    public void stopServiceCommand() {
        if (scooterService == null) {
            return;
        }
        scooterService.requestSmartStartUnlockStatus();
    }

    /**
     * Forwards b to doSmartStartEnable and returns its result; false without a service.
     */
    public boolean isBleServiceRunning(boolean b) {
        if (scooterService == null) {
            AppLog.error("[BTBinder] isBLEServiceRun() skip (mBTService is null)");
            return false;
        }
        return scooterService.doSmartStartEnable(b);
    }

    /**
     * Same as requestScooterInfoDefault: info type 9, with the bound check.
     */
    public boolean requestScooterInfoAlias(final ScooterInfoListener listener) {
        return requestScooterInfoDefault(listener);
    }

    /**
     * Returns the service's setupSecurityBoost result for the factory key; false without a
     * service.
     */
    public boolean enableSecurityBoostCmd(final String facotoryKey, final SecurityBoostThread.SecurityBoostListener listener){
        if (scooterService == null) {
            AppLog.error("[BTBinder] securityBoostCmd is null");
            return false;
        }

        return scooterService.setupSecurityBoost(facotoryKey, listener);
    }

    public boolean setupSecurityBoostWithUserAuth(final String inputFactoryKey, final String accessToken, final String rkeId, final SecurityBoostThread.SecurityBoostListener listener) {
        if (scooterService == null) {
            AppLog.error("[BTBinder] setupSecurityBoostWithUserAuthen is null");
            return false;
        }

        return scooterService.setupSecurityBoostWithUserAuthen(inputFactoryKey, accessToken, rkeId, listener);
    }

    /**
     * True while the service reports its BLE thread as running; false without a service.
     */
    public boolean isBleServiceRun() {
        if (scooterService == null) {
            AppLog.error("[BTBinder] isBLEServiceRun() skip (mBTService is null)");
            return false;
        }
        return !scooterService.isBleThreadStopped();
    }

    /**
     * True while the classic server thread is running; false without a service.
     */
    public boolean isBtServiceRun() {
        if (scooterService == null) {
            AppLog.error("[BTBinder] isBTServiceRun() skip (mBTService is null)");
            return false;
        }
        return !scooterService.isBtServerThreadStopped();
    }

    /**
     * Classic link state as the service reports it; false without a service.
     */
    public boolean isClassicBtConnected() {
        if (scooterService == null) {
            AppLog.warn("[BTBinder] isClassicBTConnected: mBTService is null");
            return false;
        }
        return scooterService.isBtConnected();
    }

    /**
     * Local pairing check that does not need the service: the default scooter must exist and have
     * a non-empty Bluetooth MAC, which is then checked against the adapter's bonded devices.
     */
    public boolean isPaired() {
        ScooterData sd = AppConfig.getInstance().getDefScooter();
        if (sd == null) {
            AppLog.warn("[BTBinder] isPaired sd is null");
            return false;
        }

        String scooterMac = sd.getBtMac();
        if (scooterMac == null || scooterMac.length() == 0) {
            AppLog.warn("[BTBinder] isPaired mac is null or 0" + scooterMac);
            return false;
        }

        return isClassicBtPaired(scooterMac);
    }

    /**
     * Paired means two things hold: the MAC is among the adapter's bonded devices, and AppConfig
     * holds a classic pairing time that is neither 0 nor -1. A missing adapter or null MAC gives
     * false.
     */
    public boolean isClassicBtPaired(String scooterMac) {
        if (scooterMac == null) {
            AppLog.warn("[BTBinder] isClassicBTPaired mac is null:" + scooterMac);
            return false;
        }

        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null) {
            AppLog.warn("[BTBinder] isClassicBTPaired ba is null:" + scooterMac);
            return false;
        }

        Set<BluetoothDevice> bds = ba.getBondedDevices();
        boolean isKnowDev = false;
        // Compared case-insensitively, so lower-case and upper-case spellings of the same address
        // match.
        for (BluetoothDevice bd : bds) {
            if (scooterMac.compareToIgnoreCase(bd.getAddress()) == 0) {
                isKnowDev = true;
                break;
            }
        }

        if (!isKnowDev) {
            AppLog.warn("[BTBinder] isClassicBTPaired mac is is not found:" + scooterMac);
            return false;
        }

        // Bonding alone is not enough; 0 and -1 in the stored value both count as not paired.
        long pairedTime = AppConfig.getInstance().getClassicBtPaired();
        if (pairedTime == 0L) {
            return false;
        } else if (pairedTime == -1L) {
            return false;
        }
        AppLog.debug("[BTBinder] isClassicBTPaired mac is paired:" + scooterMac);
        return true;
    }

    /**
     * Prefers the service's answer. Without a service it falls back to the local bond check only
     * when feature 101 is off, and returns false when it is on.
     */
    public boolean isPairedByService() {
        if (scooterService == null) {
            AppLog.warn("[BTBinder] isPaired mBTService is null");
            if (!AppConfig.getInstance().isFeature101Enabled()) {
                return isPaired();
            } else {
                return false;
            }
        }
        return scooterService.isPaired();
    }

    /**
     * Same fallback rule as isPairedByService, for a given MAC instead of the default scooter.
     */
    public boolean isPairedWithMac(final String mac) {
        if (scooterService == null) {
            AppLog.warn("[BTBinder] isPaired mBTService is null:" + AppConfig.getInstance().isFeature101Enabled() + "," + mac);
            if (!AppConfig.getInstance().isFeature101Enabled()) {
                return isClassicBtPaired(mac);
            } else {
                return false;
            }
        }
        return scooterService.isPairedWith(mac);
    }

    /**
     * Asks the service to leave foreground mode; any exception is logged rather than propagated.
     */
    public void stopForegroundService(Context ctx) {
        try {
            if (scooterService == null) {
                AppLog.error("[BTBinder] stopForegroundService() skip (mBTService is null)");
                return;
            }
            scooterService.setForegroundService(false);
        } catch (Exception e) {
            AppLog.error("[BTBinder] stopForegroundService: " + e + "," + Utils.getStackTrace(e));
        }
    }

    public boolean isServiceNull() {
        return scooterService == null;
    }

    public void stopPhoneFota() {
        if (scooterService == null) {
            AppLog.error("[BTBinder] stopPhoneFota() null");
            return;
        }
        scooterService.stopPhoneFota();
    }

    /**
     * True when the scooter is neither locked-connected nor unlocked-connected, which includes
     * having no service at all.
     */
    public boolean isNotConnected() {
        return !this.getInstance().isScooterLockedConnect() && !this.getInstance().isScooterUnlockedConnect();
    }

    public void stopSecurityBoostThread() {
        if (scooterService == null) {
            AppLog.error("[BTBinder] stopSecurityBoostThread is null");
            return;
        }
        scooterService.stopSecurityBsThread();
    }

    public boolean isScooterEngineOn() {
        if (scooterService == null) {
            AppLog.error("[BTBinder] isScooterEngineOn() false, mBTService is null");
            return false;
        }

        return scooterService.isScooterEngineOn();
    }

    /**
     * Tears down in a fixed order: quit the command thread, tell the service with message 4097,
     * then unbind. bound is cleared at the end even if a step threw.
     */
    public void unbindServer(final Context ctx) {
        try {
            AppLog.warn("[BTBinder] unbind server HandlerThread=" + handlerThread);
            if (handlerThread != null) {
                handlerThread.sendQuitMessage();
                handlerThread = null;
            }

            // Sent after handlerThread is nulled, but replyMessenger still wraps the old handler,
            // whose looper stops once the quit message is processed.
            sendMessageToService(Message.obtain(null, 4097));
            ctx.unbindService(serviceConnection);
        } catch (Exception e) {
            AppLog.warn("[ServiceBinder] unBind fail. " + e + "," + Utils.getStackTrace(e));
        }
        // Set here as well, because unbinding does not guarantee an onServiceDisconnected
        // callback.
        bound = false;
    }

    public boolean isScooterLockedConnect() {
        if (scooterService == null) {
            AppLog.warn("[BTBinder] isScooterLockedConnect: mBTService is null");
            return false;
        }
        return scooterService.isScooterLockedConnect();
    }

    /**
     * Returns the service's result, or 0 when there is no service.
     */
    public int unlockAndLock(final boolean sendValidation) {
        if (scooterService == null) {
            AppLog.warn("unlockAndLock mBTService is null");
            return 0;
        }

        return scooterService.doUnlockAndLock(sendValidation);
    }

    public boolean isScooterUnlockedConnect() {
        if (scooterService == null) {
            AppLog.warn("[BTBinder] isScooterUnlockedConnect: mBTService is null");
            return false;
        }
        return scooterService.isScooterUnlockedConnect();
    }

    /**
     * A missing service counts as stopped (true), so callers waiting for the boost to go idle are
     * not blocked.
     */
    public boolean isSecurityBoostThreadStopped() {
        if (scooterService == null) {
            AppLog.error("[BTBinder] isSecurityBoostThreadStop is null");
            return true;
        }
        return scooterService.isSecurityBoostIdle();
    }

    public void validateSecurityBoostService(final String inputFactoryKey, final SecurityBoostThread.SecurityBoostListener listener) {
        if (scooterService == null) {
            AppLog.error("[BTBinder] validateSecurityBoost is null");
            return;
        }
        scooterService.validateSecurityBoost(inputFactoryKey, listener);
    }

    /**
     * FOTA command 190 with the given mode. The caller's listener is used as is, and there is no
     * bound check.
     */
    public void sendCommandById(final int mode, final BaseCommand.Listener listener) {
        final FotaCommand fotaCmd = (FotaCommand) (BTCommandFactory.create(190, listener));
        fotaCmd.setMode(mode);
        if (handlerThread != null) {
            handlerThread.enqueueCommand(fotaCmd);
        }
    }

    /**
     * Command 216; when its listener fires, the noop command is sent as a follow-up.
     */
    public void sendFindCommand() {
        final BaseCommand cmd = BTCommandFactory.create(216, new BaseCommand.Listener() {
            @Override
            public void onServiceCommand(BaseCommand cmd) {
                if ((cmd instanceof NaviSoundResetCommand)) {
                    final NaviSoundResetCommand ntc = (NaviSoundResetCommand) cmd;
                }

                // Chained from the listener, so the follow-up is only sent after the first
                // command's reply has been handled.
                sendNoopCommand();
            }
        });

        if (handlerThread != null) {
            handlerThread.enqueueCommand(cmd);
        }
    }

    /**
     * Sends command 65496 with a listener, so it is registered under that id until a reply
     * finishes it or it times out.
     */
    public void sendNoopCommand() {
        final BaseCommand ns = BTCommandFactory.create(65496, new BaseCommand.Listener() {
            @Override
            public void onServiceCommand(BaseCommand cmd) {
                if ((cmd instanceof NaviSoundCommand)) {
                    final NaviSoundCommand ntc = (NaviSoundCommand) cmd;
                }
            }
        });
        if (handlerThread != null) {
            handlerThread.enqueueCommand(ns);
        }
    }

    /**
     * Sends command 4099 with the given type. No-op while unbound; a missing command thread is
     * logged.
     */
    public void notifyServer(int type) {
        AppLog.debug("notifyServer()" + type + ", mBound:" + bound);
        if (!bound) {
            AppLog.warn("notifyServer() mBond is false");
            return;
        }

        // Created with a null listener, so enqueueCommand sends it without registering it.
        final NotifyServerCommand command = (NotifyServerCommand) BTCommandFactory.create(4099, null);
        command.setType(type);

        if (handlerThread != null) {
            handlerThread.enqueueCommand(command);
        } else {
            AppLog.warn("notifyServer() mHandlerThread is null");
        }
    }

    /**
     * False without a service; otherwise whether the service accepted the callback.
     */
    public boolean dispatchCommand(final ObjectCallback callback) {
        return scooterService != null && scooterService.addCallback(callback);
    }

    /**
     * True means the request was passed to the service, not that the trunk opened.
     */
    public boolean openTrunk() {
        if (scooterService == null) {
            AppLog.warn("openTrunk mBTService is null");
            return false;
        }

        scooterService.doOpenTrunk();
        return true;
    }

    /**
     * Restarts the BLE connection only when Bluetooth is on, the key change has succeeded and
     * neither connection state is reported. It then resets the service's BLE retry counter and
     * asks the service via notifyServer(4). Exceptions are logged.
     */
    public void restartBleServiceIfDisconnected() {
        try {
            if (BluetoothHelper.isBluetoothDisabled()) {
                AppLog.debug("[BTBinder] reStartBleServiceIfDisConnected: skip (Bt is Off)");
                return;
            }
            if (!ScooterBTService.isChangeKeySuccess()) {
                AppLog.debug("[BTBinder] reStartBleServiceIfDisConnected: skip (isChangedKey is false)");
                return;
            }
            boolean isUnlocked = isScooterUnlockedConnect();
            boolean isLocked = isScooterLockedConnect();
            if (!isUnlocked && !isLocked) {
                AppLog.debug("[BTBinder] reStartBleServiceIfDisConnected:");
                // The counter is reset before the request so the service starts a fresh series of
                // retries.
                scooterService.bleRetryCount = 0;
                notifyServer(4);
            } else {
                AppLog.debug("[BTBinder] reStartBleServiceIfDisConnected: unlock=" + isUnlocked + ", unlock=" + isLocked);
            }
        } catch (Exception e) {
            AppLog.error("[BTBinder] reStartBleServiceIfDisConnected: " + e + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * The flags value 65 has the BIND_AUTO_CREATE bit set, so binding also creates the service if
     * needed. The boolean bind result is only logged.
     */
    public void bindServer(final Context context) {
        try {
            AppLog.warn("[BTBinder] bind server " + context.bindService(new Intent(context, ScooterBTService.class), serviceConnection, 65));
        } catch (Exception e) {
            AppLog.warn("[BTBinder] bind fail. " + e + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * True when there is no service, treating the callback as already gone; otherwise the
     * service's removal result.
     */
    public boolean removePacketCallback(final ObjectCallback callback) {
        return scooterService == null || scooterService != null && scooterService.removeCallback(callback);
    }

    /**
     * Passes the link type through to checkConnected; false without a service.
     */
    public boolean isBtConnected(final int type) {
        if (scooterService == null) {
            AppLog.warn("isBtConnected mBTService is null");
            return false;
        }
        return scooterService.checkConnected(type);
    }

    /**
     * Result of requestScooterErrorData; both methods are invoked on the main looper.
     */
    public interface ScooterErrorCallback {
        void onSuccess(final ScooterFaults faultObj);

        boolean onFail(ErrorData error);
    }

    /**
     * Set on connect and cleared on disconnect alongside scooterService.
     */
    ServiceWeakRef serviceConnector;


    public interface NotifyInfoListener {
        void onNotifyInfo(NotifyInfo notifyInfo);
    }

    public interface MountDataListener {
        void onMountData(DashboardTripData mountData);
    }

    public interface BatteryInfoCallback {
        void onFail();

        void onSuccess();
    }

    /**
     * onProgress receives the command's packet size and setting count. onSuccess receives a type:
     * -1 from the timed write, or the command's status from the per-type write.
     */
    public interface SettingsCallback {
        void onProgress(int totalNum, int finishedNum);

        void onSuccess(int type, final SettingSyncCommand cmd);

        void onFail();
    }

    public interface ScooterInfoListener {
        void onScooterInfo(ScooterInfoCommand info);
    }

    /**
     * Listener sets for the two push messages, guarded by this binder's monitor; the command
     * thread iterates over snapshot copies.
     */
    HashSet<MountDataListener> mountDataListeners = new HashSet();
    HashSet<NotifyInfoListener> notifyInfoListeners = new HashSet<NotifyInfoListener>();


    /**
     * Registers a trip-data listener unless the same instance is already present, compared by
     * reference. Returns false for a duplicate and true when added.
     */
    public synchronized boolean addMountDataListener(MountDataListener l) {
        boolean isExist = false;

        for (MountDataListener listener : mountDataListeners) {
            if (listener == l) {
                AppLog.warn("addMountDataCallBack:already exist:" + listener);
                isExist = true;
                return false;
            }
        }

        if (!isExist)
            mountDataListeners.add(l);

        return true;
    }

    /**
     * Always returns true; the disconnect goes out as a broadcast from ScooterBleThread, not
     * through the bound service.
     */
    public boolean sendDisconnectIntent(final Context context) {
        AppLog.debug("sendDisConnectIntent: tid=" + Thread.currentThread().getId());
        ScooterBleThread.sendDisconnectBroadcast(context);
        return true;
    }

    /**
     * Returns 0 without a service, so callers must not read 0 as a specific state when the service
     * is missing.
     */
    public int getBtBleConnectStatus() {
        if (scooterService == null) {
            AppLog.warn("[BTBinder] getBtBleConnectStatus: mBTService is null");
            return 0;
        }
        return scooterService.getBtBleConnectStatus();
    }

    /**
     * Sends the ERR charger action to ObcManager with the current service reference, which may be
     * null.
     */
    public void stopPairingCheck() {
        ObcManager.getInstance().sendChargerAction(scooterService, ObcManager.ObcState.ERR);
    }

    /**
     * Service connect state, or 0 without a service.
     */
    public int getBtBleManagerState() {
        if (scooterService == null) {
            AppLog.warn("[BTBinder] getBtBleMgrState: skip, mBTService is null");
            return 0;
        }

        return scooterService.getConnectState();
    }

    /**
     * Sends the WAR charger action to ObcManager with the current service reference.
     */
    public void startPairingCheck() {
        ObcManager.getInstance().sendChargerAction(scooterService, ObcManager.ObcState.WAR);
    }

    /**
     * Removes by reference and returns straight after removal, so the set is not iterated further
     * after it is modified. Returns false when the listener was not registered.
     */
    public synchronized boolean removeMountDataListener(final MountDataListener l) {
        for (final MountDataListener listener : mountDataListeners) {
            if (listener == l) {
                mountDataListeners.remove(listener);
                return true;
            }
        }
        return false;
    }

    public void clearKeyData() {
        if (scooterService == null) {
            AppLog.error("[BTBinder] clearKeyData()");
            return;
        }
        scooterService.clearKeyData();
    }

    /**
     * Drops the pending settings-write entry (key 163) so a new write is not rejected as a
     * duplicate; skipped when nothing is pending.
     */
    public void removeSettingCommand() {
        if (handlerThread == null || handlerThread.pendingCount() <= 0) {
            AppLog.debug("[BTBinder] removeSettingComand: skip (mHandlerThread is null or size <= 0)" + handlerThread);
            return;
        }

        final int size = handlerThread.pendingCount();
        handlerThread.removeCommand(163);
        AppLog.debug("[BTBinder] removeSettingComand :" + size + "," + handlerThread.pendingCount());
    }

    /**
     * Returns the service's lockScooter result; false without a service.
     */
    public boolean doLock(final boolean isPhoneSend) {
        if (scooterService == null) {
            AppLog.warn("doLock2 mBTService is null");
            return false;
        }
        return scooterService.lockScooter(isPhoneSend);
    }

    /**
     * Requests info type 14 (key 16214) and posts success or failure to the main looper. Skipped
     * while unbound or while ObcManager reports charging.
     */
    public void requestObcBatteryInfo(final BatteryInfoCallback callback) {
        if (!bound) {
            AppLog.warn("requestObcBatteryInfo: mBond is false");
            return;
        }
        if (ObcManager.getInstance().isCharging()) {
            AppLog.warn("requestObcBatteryInfo skip (isDoingRenewPolicy is true)");
            return;
        }
        final BaseCommand cmd = BTCommandFactory.create(162, new BaseCommand.Listener() {
            @Override
            public void onServiceCommand(final BaseCommand cmd) {
                // Callbacks for any type other than 14 are ignored.
                if (cmd.getStatus() != 14) {
                    return;
                }

                // The command's timed-out state decides the outcome: not timed out reports
                // success, timed out reports failure.
                if (!((ScooterInfoCommand) cmd).hasTimedOut()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail();
                            }
                        }
                    });
                }
            }
        });
        ((ScooterInfoCommand) cmd).setStatus(14);

        if (handlerThread != null) {
            handlerThread.enqueueCommand(cmd);
        }
    }

    public void doPhoneFota(final FotaPhoneThread.FotaCallback callback) {
        if (scooterService == null) {
            AppLog.error("[BTBinder] doPhoneFota() null");
            return;
        }

        scooterService.startPhoneFota(callback);
    }

    /**
     * Info type 5 with no listener: it goes through sendBtCommand, so it is dropped while unbound,
     * and it is never registered for replies.
     */
    public void requestBatteryCommand() {
        final BaseCommand cmd = BTCommandFactory.create(162, null);
        ((ScooterInfoCommand) cmd).setStatus(5);
        getInstance().sendBtCommand(cmd);
    }

    public boolean doSecurityBoost(final boolean isPhoneSend) {
        if (scooterService == null) {
            AppLog.warn("doSecurityBoost mBTService is null");
            return false;
        }
        return scooterService.doSecurityBoost(isPhoneSend);
    }

    /**
     * Resets the proximity timeout now and again 150 ms later on the main looper. The delayed run
     * reads scooterService when it executes, not when it was posted.
     */
    public void resetProximityTimeout() {
        try {
            if (scooterService == null) {
                AppLog.error("[BTBinder] resetProximityTimeout() skip (mBTService is null)");
                return;
            }
            scooterService.resetProximityTimeout();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scooterService.resetProximityTimeout();
                }
            }, 150);
        } catch (Exception e) {
            AppLog.error("[BTBinder] reStartBleServiceIfDisConnected: " + e + "," + Utils.getStackTrace(e));
        }
    }

    /**
     * Synchronous variant: requires a service and an unlocked-connected scooter, then calls
     * doSecurityBoostEnable and returns true without waiting for any result.
     */
    public boolean validateSecurityBoostSync(final boolean doOpen) {
        if (scooterService == null) {
            AppLog.error("[BTBinder] validateSecurityBoost is null");
            return false;
        }

        if (!isScooterUnlockedConnect()) {
            AppLog.error("[BTBinder] validateSecurityBoost scooter is not unlock state");
            return false;
        }
        scooterService.doSecurityBoostEnable(doOpen);
        return true;
    }

    /**
     * Validation runs on an io thread. A successful validation always emits TRUE, so the flatMap
     * then sends the enable command and the Single completes only when its listener sees a
     * SecurityBoostCommand.
     */
    @SuppressWarnings("WeakerAccess")
    public Single<Boolean> securityBoostEnableObservable(boolean doOpen) {
        return Single.<Boolean>create(n -> validateSecurityBoostAsync(n))
                .doOnSuccess(cmdSent -> AppLog.debugTagged("ScooterBTServiceBinder", "securityBoostEnable commandSend : " + cmdSent))
                .flatMap(enabled -> securityBoostResult(enabled))
                .subscribeOn(Schedulers.io());
    }

    public boolean doUnlock() {
        if (scooterService == null) {
            AppLog.warn("doUnlock mBTService is null");
            return false;
        }

        return scooterService.doUnlock();
    }

    /**
     * Generic send for a pre-built command; no-op while unbound or without a command thread.
     */
    public void sendBtCommand(final BaseCommand cmd) {
        if (!bound) {
            AppLog.error("ScooterBTServiceBinder sendBtCommand: mBound is false");
            return;
        }

        if (handlerThread != null) {
            handlerThread.enqueueCommand(cmd);
        }
    }

    /**
     * True means the volume request was handed to the service.
     */
    public boolean findScooter(final int volume) {
        if (scooterService == null) {
            AppLog.warn("findScooter mBTService is null");
            return false;
        }
        scooterService.doFindScooter(volume);
        return true;
    }

    /**
     * Polling deadline for one timed settings write. It runs on the executor and is shared with
     * the command listener, which marks progress and completion from the command thread.
     */
    private class TimeoutChecker implements Callable<Object> {
        /**
         * -1 means no progress yet; volatile because markStarted writes it from the command thread
         * while call() reads it on the executor thread.
         */
        private volatile long startTime;
        private int timeoutMillis;
        private Runnable timeoutAction;
        private volatile boolean finished;

        public TimeoutChecker(int timeoutMillis, Runnable timeoutAction) {
            this.timeoutMillis = timeoutMillis;
            this.startTime = -1;
            this.finished = false;
            this.timeoutAction = timeoutAction;
        }

        public void markFinished() {
            finished = true;
        }

        /**
         * Restarts the deadline from now on each call, which makes the timeout an inactivity limit
         * rather than a total duration.
         */
        public void markStarted() {
            startTime = SystemClock.elapsedRealtime();
        }

        /**
         * Sleeps in one-second steps until finished or the deadline passes. Timeout is therefore
         * detected up to about a second late: with 5000 ms and no progress, the action runs after
         * roughly five or six polls.
         */
        @Override
        public Object call() throws InterruptedException {
            AppLog.warn("[BTBinder][BTCmdSet] timeout check start");
            // No progress before the check began, so the countdown starts now.
            if (startTime == -1) {
                startTime = SystemClock.elapsedRealtime();
            }

            long currentTime = SystemClock.elapsedRealtime();
            while (!finished && (currentTime - startTime < timeoutMillis)) {
                Thread.sleep(1000);
                currentTime = SystemClock.elapsedRealtime();
            }

            // The action runs only when the deadline has passed and the command has not
            // finished at this point.
            if (!finished && (SystemClock.elapsedRealtime() - startTime >= timeoutMillis) && (timeoutAction != null)) {
                AppLog.warn("[BTBinder][BTCmdSet] timeout! mTimeout=" + timeoutMillis);
                timeoutAction.run();
            }
            AppLog.warn("[BTBinder][BTCmdSet] timeout check end");
            return null;
        }
    }

    /**
     * Stops the bound scooter service; the classic (1) and BLE (2) links both run in it.
     */
    public void stopService(int type) {
        // type is only logged; the whole service is stopped either way, and nothing happens
        // without a service reference.
        if (scooterService == null) {
            return;
        }
        AppLog.warn("[BTBinder] stopService: " + type);
        scooterService.stopSelf();
    }
}
