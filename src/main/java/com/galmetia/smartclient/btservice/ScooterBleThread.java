/*
 * Runs a Bluetooth LE GATT server on its own HandlerThread, so that a scooter acting as GATT
 * client can connect to the phone and exchange command packets framed with a 0x90 tag. Most public
 * methods of ScooterBleThread only post messages or runnables to the inner GattHandler. Its looper
 * then does the start-up (security key, server, advertising), sends commands as notifications on
 * the TX characteristic and hands completed packets to the BleCallback. GATT server callbacks
 * arrive on a Bluetooth callback thread: they reassemble written chunks into one packet and check
 * its checksum, then pass read requests, packets and connection changes to the looper through
 * concurrent queues plus an empty message. startAdvertise must run before anything can be sent,
 * because it opens the server and creates the TX characteristic that every send path uses.
 */
package com.galmetia.smartclient.btservice;

import android.bluetooth.BluetoothAdapter;

import net.vidageek.mirror.dsl.Mirror;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.log.AppLog;

import com.galmetia.smartclient.BleWidgetProvider;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.btservice.command.BtCommandSet;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.FirmwareFactory;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.setup.FotaScooterPage;
import com.galmetia.smartclient.setup.SetupPage;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.TokenData;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A HandlerThread whose looper owns all GATT server work; the constructor starts the thread at
 * once, so an instance is live from creation and shutdown() is what ends it.
 */
public class ScooterBleThread extends HandlerThread {

    private static final String TAG = "BLEThd ";
    /**
     * Message codes handled by GattHandler.handleMessage. More are declared further down and all
     * share one number space, so a new code must differ from every one of them, including 1008 and
     * 1013 to 1018.
     */
    private static final int MSG_SHUTDOWN = 1000;
    private static final int MSG_INIT = 1001;
    private static final int MSG_CONNECTION_CHANGE = 1002;
    private static final int MSG_INCOME_REQUEST = 1003;
    private static final int MSG_INCOME_DATA = 1004;
    private static final int MSG_REQUEST_COMMAND_2 = 1005;
    private static final int MSG_SYNC_KEY = 1006;
    private static final int MSG_CHECK_GET_SCOOTER_STATUS_TIMEOUT = 1012;
    private static final int MSG_CHECK_GET_SCOOTER_STATUS = 1011;
    private static final int MSG_CHECK_CONNECTION = 1009;
    public static boolean connected = false;


    /**
     * Receiver for events from the looper; every method here is called on this thread, not the
     * main thread. onResponse gets the unsigned command byte first and the state byte second,
     * whatever the parameter names say. This class passes only false to onConnectionChanged, on a
     * disconnect and on shutdown. onStatusTimeout fires when a status request armed 10 s earlier
     * was not cancelled.
     */
    public interface BleCallback {
        void onDeviceConnecting();

        void onResponse(int tag, int cmd, byte[] data);

        void onConnectionChanged(boolean connected);

        void onStatusTimeout();
    }
    /**
     * Assigned after the handler in the constructor; stays null when no looper could be obtained,
     * and every use on the looper checks it for null.
     */
    protected ScooterBleThread.BleCallback callback;
    /**
     * If getLooper() returns null, both handler and callback stay null, and every public method
     * falls back to its no-handler branch: false, 0, null or just a log line.
     */
    public ScooterBleThread(final ScooterBTService context,
                            String defScooterMac,
                            String tag,
                            BleCallback cb) {

        super(tag);

        // HandlerThread.getLooper() blocks until run() has prepared the looper and returns null if
        // the thread is not alive, so start() has to come first for the next line to get a looper.
        start();
        Looper looper = super.getLooper();
        if (looper == null) {
            return;
        }
        handler = new GattHandler (context, defScooterMac, looper);
        callback = cb;

    }

    /**
     * Carries a key in its Bundle under "securitykey"; the handler passes it to setSecurityKey, so
     * the key is replaced on the looper in order with any other queued work.
     */
    protected static final int MSG_INIT_END = 1008;
    private static final int MSG_REQUEST_COMMAND_7 = 1015;
    /**
     * Handled by notifyScooterStatusExtra, which sends the trunk status command from BtCommandSet.
     */
    private static final int MSG_GET_TRUNK_STATUS = 1016;
    private static final int MSG_REQUEST_COMMAND_8 = 1017;
    private static final int MSG_REQUEST_COMMAND_9 = 1018;

    /**
     * Connection state values broadcast under "btble_conn". GattHandler.getConnectionState maps
     * the service states 1, 2 and 3 to 2, 3 and 1, that is to stateConnecting, stateConnected and
     * stateDisconnected, and maps anything else to 0.
     */
    public static int stateDisconnected = 1;
    public static int stateConnecting = 2;
    public static int stateConnected = 3;

    /**
     * Find-scooter modes; each is the status code sent for it (0xB4 7, 8 or 9).
     */
    public static final int FIND_BY_SOUND = 7;
    public static final int FIND_BY_LIGHT = 8;
    public static final int FIND_BY_SOUND_AND_LIGHT = 9;

    /**
     * Set once the 128-byte MTU was asked on the current BLE connection; cleared on disconnect.
     */
    public static boolean mtuRequested = false;

    /**
     * Chunk size in bytes for sendBleData. Being static, it is shared by every instance.
     * stopServer and a disconnect in MSG_CONNECTION_CHANGE set it back to 20. A 128-byte full
     * packet ignores it and goes out as a single 128-byte chunk.
     */
    public static int mtuSize = 20;
    /**
     * Confirmation flag for the chunk in flight. sendBleData clears it and waits while holding the
     * ScooterBleThread monitor; onNotificationSent sets it and calls notifyAll under the same
     * monitor. Reading it after the wait is how a confirmed chunk is told apart from a timeout,
     * since wait() also returns when its time runs out.
     */
    private boolean mNotificationSent =false;
    /**
     * MSG_START_ADVERTISING stops any running advertiser and starts a new one; MSG_END_ADVERTISING
     * only stops it.
     */
    private static final int MSG_END_ADVERTISING = 1014;
    private static final int MSG_START_ADVERTISING = 1013;

    /**
     * Created in the constructor and never replaced; null only when the looper was unavailable,
     * which is why each public method checks it.
     */
    protected GattHandler handler = null;

    /**
     * Written on the looper by setSecurityKey (from initSecurity or MSG_INIT_END) and set to null
     * by reset() on whatever thread calls it.
     */
    protected byte[] securityKey = null;

    /***
     *  broadcast the disconnected state
     * @param context  {@link android.content.Context}
     */
    protected static void sendDisconnectBroadcast(Context context){
        try {
            if (context==null) {
                AppLog.error("BLEThd , sendDisConnectIntent: ctx=" + context);
                return;
            }
            Intent intent = new Intent("com.galmetia.smartclient.bleconnection.act");
            intent.putExtra("btble_conn", 0);
            LocalBroadcastManager lbm= LocalBroadcastManager.getInstance(context);
            lbm.sendBroadcast(intent);
            context.sendBroadcast(intent, "com.galmetia.smartclient.wdg.permission");
            BleWidgetProvider.updateWidget(context, 0);
        }catch (Exception e){
            AppLog.error("BLEThd , sendDisConnectIntent:"+e+","+Utils.getStackTrace(e));
        }
    }


    /**
     * Tells receivers which remote address just connected, both through LocalBroadcastManager and
     * as a system broadcast. It is called from the GATT callback thread each time the default
     * scooter reports STATE_CONNECTED. A null service, which a cleared weak reference yields,
     * makes it return silently.
     */
    private static void sendBondBroadcast(ScooterBTService context , String macAddr){

        if (context==null) {
            return;
        }
        final ScooterBTService  context2 = context;

        final Intent it = new Intent("com.galmetia.smartclient.bleconnection.bond");
        it.putExtra("btble_remote_addr", macAddr);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(it);
                context2.sendBroadcast(it);

    }
    /**
     * broadcast engine state to the activity.
     * @param ctx  {@link android.content.Context}
     * @param state
     */
    public static void sendEngineStateBroadcast(Context ctx, int state) {
        Intent intent = new Intent("com.galmetia.smartclient.egnine.act");
        intent.putExtra("egine_state", state);

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ctx);
        manager.sendBroadcast(intent);

        new Handler( Looper.getMainLooper());

    }
    /***
     *  send connection state through the broadcast intent to the activity.
     * @param context  {@link android.content.Context}
     * @param connect  connection state
     */
    public static void sendConnectionBroadcast(ScooterBTService context, int connect){

        if (context==null) {
            return;
        }
        final ScooterBTService  context2 = context;
        Intent intent = new Intent("com.galmetia.smartclient.bleconnection.act");
        intent.putExtra("btble_conn", connect);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(intent);
        context.sendBroadcast(intent, "com.galmetia.smartclient.wdg.permission");
        context2.updateWidget();

    }

    /**
     * format the byte array as hex for logging (at most 64 bytes)
     *
     * @param array
     *
     * @return the hex string with the length appended
     */
    public static String toHexLogString(byte[]array){
        String ret = "";
        final int len = 64;
        // The non-short-circuit & evaluates both bounds on each pass; both are plain comparisons,
        // so the result is the same as with &&.
        for (int i =0 ;(i<array.length) & (i<len);i++){
            if (ret.length()>0){
                ret+=", ";
            }

            ret +=String.format("%02X", array[i]);
        }
        ret+=" (len="+array.length+")";

        return ret;
    }

    /**
     * store the security key
     *
     * @param key the key bytes
     */
    private void setSecurityKey(byte[] key){
        if ( key == null){
            AppLog.error(TAG + "innerSetSecuritykey is null");
            return;
        }
        this.securityKey = key;
    }

    /**
     * decrypt the device key stored after a key change
     *
     * @param token the token used for the iv
     *
     * @return the decrypted byte array, or null
     */
    public static byte[] generateDeviceKey(TokenData token) {
        try {
            ScooterData sd = AppConfig.getInstance().getDefScooter();
            int chagkeRes = AppConfig.getInstance().getChangeKeyResult(sd.getId());
            if (chagkeRes==0){
                AppLog.error("getChangeKeyDeviceKey:skip (changeKeyResult is null)");
                return null;
            }

            byte[] enDeviceKey = AppConfig.getInstance().getChangeKeyDeviceKey(sd.getId());
            return SecurityKeyHelper.decryptData(enDeviceKey,
                            SecurityKeyHelper.getScooterKey(sd.getId()),
                            SecurityKeyHelper.getIvx(token));

        }catch (Exception e){
            AppLog.warn("getChangeKeyDeviceKey(): "+e+","+Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * send the security key to the handler thread
     *
     * @param sec the security key
     */
    public void sendSecurityKey(byte[] sec){
        if ( sec == null){
            AppLog.error(TAG + "setSecuritykey is null");
            return;
        }

        if (handler != null) {
            Message msg = Message.obtain(null, MSG_INIT_END);
            Bundle data = new Bundle();
            data.putByteArray("securitykey", sec);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * send the command over BLE on the handler thread
     *
     * @param command the bytes of the command.
     *
     */
    public void sendBleCommand(final byte[] command){

        if (handler==null){
            AppLog.error(TAG+"sendBle handler is null:"+command);
            return;

        }
        handler.post(new Runnable() {
            @Override
            public void run() {handler.sendBleData(command);
            }
        });

    }

    /**
     * true only means MSG_SYNC_KEY was queued. The looper then runs doUnlockOrLock(true, false),
     * which sends status command 1 twice to every connected device.
     */
    public boolean requestUnlock(){
        if (handler != null){

            handler.sendEmptyMessage(MSG_SYNC_KEY);
            return true;

        }
        return false;
    }

    /**
     * Keeps at most one pending MSG_CHECK_CONNECTION by removing any queued one first, so repeated
     * calls postpone the check. Example: calling with 5000 at t=0 and again at t=1 s leaves a
     * single check at t=6 s. A delay of 0 queues the check at once. Returns false only when there
     * is no handler.
     */
    public boolean scheduleConnectionCheck(int delayMs){
        if (handler == null) {return false;}
        handler.removeMessages(MSG_CHECK_CONNECTION);
        if (delayMs == 0) {
            handler.sendEmptyMessage(MSG_CHECK_CONNECTION);
        } else {
            handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTION, delayMs);
        }

        return true;
    }

    /**
     * Same replace-the-pending-one pattern for MSG_CHECK_GET_SCOOTER_STATUS; any pending
     * MSG_CHECK_GET_SCOOTER_STATUS_TIMEOUT is left alone.
     */
    public void scheduleScooterStatusCheck(int delayMs){
        if (handler == null) {return;}
        handler.removeMessages(MSG_CHECK_GET_SCOOTER_STATUS);
        if (delayMs == 0) {
            handler.sendEmptyMessage(MSG_CHECK_GET_SCOOTER_STATUS);
        } else {
            handler.sendEmptyMessageDelayed(MSG_CHECK_GET_SCOOTER_STATUS, delayMs);
        }
    }

    /**
     * Runs on the caller's thread, not the looper; GattHandler.setEcuVersion validates, stores,
     * persists and broadcasts the version directly.
     */
    public void setEcuVersion(byte[] ver){
        if (handler==null)return;
        handler.setEcuVersion(ver);
    }

    /**
     * reset the security key and the scooter data of the handler
     */
    public void reset(){
        // Runs on the calling thread. After clearData the scooter MAC is "", so processConnect
        // rejects every device and the service UUID can no longer be built.
        securityKey = null;

        if (handler != null)
            handler.clearData();


    }

    /**
     * Each of the three find methods queues a message whose handler sends status command 7, 8 or 9
     * (the matching FIND_* value) twice, 150 ms apart, with no confirmation wait. true means the
     * message was queued, not that the scooter received it.
     */
    public boolean findBySound() {

        if (handler != null){
            handler.sendEmptyMessage(MSG_REQUEST_COMMAND_7);
            return true;
        }
        return false;
    }

    /**
     * Queues status command 8, FIND_BY_LIGHT.
     */
    public boolean findByLight() {
        if (handler != null){
            handler.sendEmptyMessage(MSG_REQUEST_COMMAND_8);
            return true;
        }
        return false;
    }

    /**
     * Queues status command 9, FIND_BY_SOUND_AND_LIGHT.
     */
    public boolean findBySoundAndLight() {
        if (handler != null){
            handler.sendEmptyMessage(MSG_REQUEST_COMMAND_9);
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when there is no handler; otherwise the service state mapped to one of the state
     * constants.
     */
    public int getConnectionState(ScooterBTService service){
        if (handler == null) return 0;
        return handler.getConnectionState(service);
    }

    /**
     * Returns the MAC the handler accepts connections from; after reset() this is the empty
     * string, not null.
     */
    public String getScooterMac(){
        if (handler == null){
            AppLog.error(TAG+"getMacAddr handler is null");
            return null;
        }
        return handler.getScooterMac();
    }

    /**
     * Owns the GATT server, the advertiser, the set of connected devices and the write reassembly
     * buffer. GATT callbacks run on a Bluetooth callback thread and mostly just queue work and
     * post an empty message; handleMessage then does that work on this looper. setEcuVersion,
     * clearData and notifySecurityBoostState (through requestSecurityBoostState) are also called
     * directly from other threads.
     */
    protected class GattHandler extends Handler {

    /**
     * Counts the chunks sent by the current sendBleData call; reset to 0 when the call starts and
     * used only in log lines.
     */
    int mSendIndex =0;

        // characteristic the phone notifies the scooter through
        private final UUID TX_UUID=
                        UUID.fromString("08590F7E-DB05-467E-8757-72F6FAEB13D4");
        // characteristic the scooter writes to
        private final UUID RX_UUID=
                        UUID.fromString("4C6ADB3F-D59E-4205-B691-C915B8274B46");
        /**
         * Created with the service in startGattServer; incoming writes from the client are handled
         * in onCharacteristicWriteRequest.
         */
        private BluetoothGattCharacteristic  mBleRxChar;
        /**
         * Carries every outgoing value: each send path calls setValue on it and then notifies each
         * connected device. It stays null until startGattServer runs. The notify helpers that do
         * not check it then throw, and their caller's catch logs the exception.
         */
        private BluetoothGattCharacteristic  mBleTxChar;
        // 緩存相關的連接
        private HashSet<BluetoothDevice> mConnectedDevices =
                        new HashSet<BluetoothDevice>();
        /**
         * Phone Bluetooth address that fills the middle three groups of the service UUID. It is
         * set in startGattServer, falling back to the fixed value 02:00:00:00:00:00 when nothing
         * else is found.
         */
        private String mPhoneBTMac;
        private BluetoothManager mBluetoothManager;
        private BluetoothAdapter mBluetoothAdapter;
        private BluetoothGattService mBleGattService;
        private BluetoothGattServer mGattServer;
        private BluetoothLeAdvertiser mAdvertiser;
        /**
         * Service UUID string from genServiceUUIDstr; startAdvertising puts it in the scan
         * response when feature 101 is on.
         */
        private String mServiceUUIDStr;
        /**
         * true after mGattServer.connect succeeded for the bonded default scooter. It stops a
         * repeated connect on later STATE_CONNECTED events. On a later disconnect it selects
         * cancelConnection plus a direct startAdvertising instead of restartAdvertising.
         */
        private boolean mStopAdvr = false;
        /**
         * true while MSG_INIT runs. The GATT callback thread reads it to decide whether to wait
         * for the server, so it is cleared both at the end of MSG_INIT and in the finally of every
         * handleMessage call.
         */
        private boolean mInit = false;
        /**
         * Result of the last startAdvertising call on the looper; only shutdown sets it to false,
         * and MSG_END_ADVERTISING leaves it unchanged.
         */
        private boolean mAdvertising = false;
        /**
         * Guards mAdvertiser across the looper and the GATT callback thread, since both start or
         * stop advertising. Being reentrant, it lets startAdvertising call stopAdvertising while
         * already holding it.
         */
        private ReentrantLock mLock = new ReentrantLock();
        /**
         * Weak, so this thread does not keep the service alive; get() returns null once the
         * service is gone, and each user either checks for that or relies on a surrounding catch.
         */
        private WeakReference<ScooterBTService> mServiceRef = null;

        /**
         * Sent as the "status" extra by broadcastScooterStatus; starts at -1.
         */
        private byte mStatus = -1;
        /**
         * Three version bytes, sent as the "ecuv" extra. setEcuVersion fills them and clearData
         * replaces them with a new zeroed array.
         */
        private byte[] mECUversion = {0x00, 0x00, 0x00};
        /**
         * Consecutive unconfirmed chunks of sends that use the fixed 10 s wait (75-byte commands
         * and commands over 300 bytes). It survives between sendBleData calls and is reset by the
         * next confirmed chunk of such a send. Reaching 1 on an over-300-byte send, or 3
         * otherwise, restarts the BLE service.
         */
        private int mFotaFailCount =0;

        /**
         * These two and mWriteRequests are filled on the GATT callback thread and emptied on this
         * looper, so they are concurrent queues.
         */
        private Queue<ReadRequest> mReadRequests = new ConcurrentLinkedQueue<ReadRequest>();
        private Queue<ConnectionChange> mConnChanges =
                        new ConcurrentLinkedQueue<ConnectionChange>();
        /**
         * Starts true so nothing is sent before the scooter connects. onConnectionStateChange sets
         * it false only when the default scooter reports STATE_CONNECTED while the server exists,
         * and sets it true on any other state. shutdown() sets it true from the caller's thread.
         * Every send path skips while it is true.
         */
        protected boolean mDisConnecting = true;
        private Queue<WriteRequest> mWriteRequests =
                        new ConcurrentLinkedQueue<WriteRequest>();
        /**
         * Chunks of the packet being reassembled. Every append creates a new array. It is reset to
         * empty after a complete packet, a length overrun or an exception.
         */
        private byte[] mWriteBuffer = new byte[0];
        /**
         * Total packet length read from the header of the first chunk; the packet is complete when
         * mWriteBuffer reaches exactly this length.
         */
        private int mWriteLen = 0;
        /**
         * Address of the scooter this handler serves: only events and connections from a device
         * with exactly this address are acted on. It also supplies the last group of the service
         * UUID and the advertising data. clearData sets it to "".
         */
        private String mScooterMac;

        /**
         * Keeps only a weak reference to the service. A null MAC makes processConnect refuse every
         * device and makes building the service UUID throw.
         */
        public GattHandler(ScooterBTService context,
                           String scooterMac, Looper looper) {
            super(looper);
            mServiceRef = new WeakReference<ScooterBTService>(context);
            mScooterMac = scooterMac;
        }

        /**
         * map the scooter connect state of the service to the value broadcast as connection state.
         *
         *
         * @param service
         *
         * @return the connection state
         */
        public int getConnectionState(ScooterBTService service){
            switch ( service.getConnectState()){
                case 1:
                    return 2;
                case 2:
                    return 3;
                case 3:
                    return 1;
            }
            return 0;
        }

        public String getScooterMac() {

            return mScooterMac;
        }

        public boolean isInitializing(){
            return mInit;
        }
        /**
         * Runs on the caller's thread. Only an array of exactly three bytes is accepted; the bytes
         * are copied into mECUversion, saved for the default scooter when there is one, and
         * broadcast with type 3.
         */
        public void setEcuVersion(byte[] ver){

            if ( ver == null){
                AppLog.error("BLEThd setECUBTversion ver is null ");
                return;
            }
            if (ver.length != 3){
                AppLog.error("BLEThd setECUBTversion ver is "+ver.length);
                return;
            }

            mECUversion[0] = ver[0];
            mECUversion[1] = ver[1];
            mECUversion[2] = ver[2];

            ScooterData sd = AppConfig.getInstance().getDefScooter();
            if (sd!=null){
                AppConfig.getInstance().setScooterData2(sd.getId(),mECUversion);
            }

            broadcastScooterStatus((byte)3);
        }

        public boolean isAdvertising() {
            return mAdvertising;
        }

        public int getConnectedCount(){

            return mConnectedDevices.size();
        }

        /**
         * broadcast scooter status
         */
        public void broadcastScooterStatus(byte scooterStatus){

            if (mServiceRef==null){
                AppLog.error("BLEThd broadcastScotterstatus mServiceRef is null");
                return;
            }
            ScooterBTService srvice = mServiceRef.get();
            if (srvice==null){
                AppLog.error("BLEThd broadcastScotterstatus srv is null");
                return;
            }
            Intent intent = new Intent("com.galmetia.smartclient.scotterinfo");
            intent.putExtra("type",scooterStatus);
            intent.putExtra("ecuv",mECUversion);
            intent.putExtra("status",mStatus);

            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(srvice);

            manager.sendBroadcast(intent);

        }

        /**
         * Stops BLE advertising.
         */
        private void stopAdvertising(){
            mLock.lock();

            try {
                AppLog.debug(TAG + "endAdvertising+ mAdvertiser=" + mAdvertiser
                                +", callbk="+mAdvertiseCallback+","+Thread.currentThread().getId());
                if (mAdvertiser != null) {
                    mAdvertiser.stopAdvertising(mAdvertiseCallback);
                    mAdvertiser = null;
                }
                AppLog.debug(TAG + "endAdvertising- mAdvertiser=" + mAdvertiser+","+Thread.currentThread().getId());
            } catch (Exception e) {
                AppLog.error(TAG + "endAdvertising:" + e+","+
                                Utils.getStackTrace(e));
            }finally {
                mLock.unlock();
            }
        }

        /**
         * Tears the server down. mtuSize goes back to 20, and mGattServer is cleared before the
         * local copy is used, so callbacks arriving meanwhile see no server. Then each connected
         * device is cancelled, the service removed, the server closed and the device set emptied.
         * Any exception is only logged and skips the remaining steps, the clear included.
         */
        private void stopServer(){
            BluetoothGattServer server = null;

            try {

                AppLog.debug(TAG + "endServer+" +
                                Thread.currentThread().getId());
                mtuSize = 20;
                server = mGattServer;
                if (server != null) {
                    mGattServer = null;
                    for ( BluetoothDevice device : mConnectedDevices ){
                        server.cancelConnection(device);
                    }
                    boolean ret = server.removeService(mBleGattService);
                    server.clearServices();
                    AppLog.debug(TAG + "endServer:"+ret);
                    server.close();
                    AppLog.debug(TAG + "endServer: close()" );

                }
                mConnectedDevices.clear();
                AppLog.debug(TAG + "endServer-"+
                                Thread.currentThread().getId());
            } catch (Exception e) {
                AppLog.error(TAG + "endServer:" + e+","+
                                Utils.getStackTrace(e));
            }

        }

        /**
         * Leaves the server and advertiser running and changes only the identity data; the ECU
         * array is replaced with a new one rather than zeroed in place.
         */
        public void clearData() {
            mScooterMac = "";
            mECUversion = new byte[]{0x00, 0x00, 0x00};
            AppLog.debug(TAG + "clearData()");
        }
        /**
         * Notifies status command 7 (FIND_BY_SOUND) twice through notifyCharacteristic; commands 8
         * and 9 below follow the same path.
         */
        private void sendCommand7(){
            notifyCharacteristic(BtCommandSet.getStatusCmd((byte) 7));
        }
        private void sendCommand8(){
            notifyCharacteristic(BtCommandSet.getStatusCmd((byte) 8));
        }
        private void sendCommand9(){
            notifyCharacteristic(BtCommandSet.getStatusCmd((byte) 9));
        }

/**
 * Builds a UUID string from three colon-separated addresses and refuses part counts other than 6,
 * 6 and 4. The four parts of the third address, reversed, form the first group. The second
 * address's six parts fill groups two to four in order, and the first address's six parts form the
 * last group. Example: ("AA:BB:CC:DD:EE:FF", "11:22:33:44:55:66", "01:02:03:04") gives
 * "04030201-1122-3344-5566-AABBCCDDEEFF". An empty MAC splits into one part and returns null; a
 * null MAC throws.
 */
private String genServiceUUIDstr(String scooterMac,String scooterMac2,String scooterMac3){
    String[] arrMac = scooterMac.split(":");
    if ( arrMac.length !=6){
        AppLog.error(TAG+"genServiceUUIDstr scooter mac is not 6 "+arrMac.length);
        return null;
    }

    String[] arrMac2 = scooterMac2.split(":");
    if ( arrMac2.length !=6){
        AppLog.error(TAG+"genServiceUUIDstr scooter mac2 is not 6 "+arrMac2.length);
        return null;
    }

    String[] arrMac3 = scooterMac3.split(":");
    if ( arrMac3.length !=4){
        AppLog.error(TAG+"genServiceUUIDstr scooter mac3 is not 4 "+arrMac3.length);
        return null;
    }

    String servidStr = String.format("%s%s%s%s-%s%s-%s%s-%s%s-%s%s%s%s%s%s",

            arrMac3[3],arrMac3[2],arrMac3[1],arrMac3[0],

            arrMac2[0],arrMac2[1],

            arrMac2[2],arrMac2[3],

            arrMac2[4],arrMac2[5],

            arrMac[0],arrMac[1],arrMac[2],arrMac[3],arrMac[4],arrMac[5]
    );
    return servidStr;
}
        /**
         * Callback object passed to openGattServer. Its methods run on a Bluetooth callback
         * thread, so apart from write reassembly and advertising control they only queue work for
         * the looper.
         */
        private final BluetoothGattServerCallback mGattServerCallback =
                        new BluetoothGattServerCallback() {

                            // Returns a new array holding array1 then array2, leaving both inputs
                            // unchanged. Example: a 6-byte buffer and a 14-byte chunk give a
                            // 20-byte array.
                            private byte[] combineByteArray(byte[] array1,byte[] array2){

                                byte[] ret = new byte[array1.length+array2.length];
                                System.arraycopy(array1, 0, ret, 0, array1.length);
                                System.arraycopy(array2, 0, ret,array1.length, array2.length);
                                return ret;
                            }


                            // Reads the first four bytes as a little-endian int. Example: {0x1E,
                            // 0x00, 0x00, 0x00} gives 30. Fewer than four bytes throws
                            // BufferUnderflowException.
                            private int byteArrayToInt(byte[] myIntBuf) {
                                int myInt;

                                ByteBuffer myBuffer = ByteBuffer.wrap(myIntBuf);
                                myBuffer.order(ByteOrder.LITTLE_ENDIAN);

                                myInt = myBuffer.getInt();
                                return myInt;
                            }

                            // Queued rather than answered here; handleReadRequest sends the
                            // response on the looper, one request per MSG_INCOME_REQUEST.
                            @Override
                            public void onCharacteristicReadRequest(
                                            BluetoothDevice device,
                                            int requestId,
                                            int offset,
                                            BluetoothGattCharacteristic characteristic) {
                                super.onCharacteristicReadRequest(
                                                device, requestId, offset,
                                                characteristic);

                                mReadRequests.offer(
                                                new ReadRequest(device, requestId,
                                                                offset,
                                                                characteristic));
                                sendEmptyMessage(MSG_INCOME_REQUEST);
                            }

                            // Reassembles chunked writes into one packet. A packet starts with
                            // 0x90 and carries its total length, checksum byte included, as a
                            // little-endian int in bytes 2 to 5. Chunks are appended until that
                            // length is reached, and then the last byte must equal
                            // BtCommandSet.computeChecksum over the rest. Example with 20-byte
                            // chunks and a 30-byte packet: the first chunk sets mWriteLen to 30
                            // with 20 bytes buffered, the second adds 10, and at 30 of 30 the
                            // checksum decides.
                            @Override
                            public void onCharacteristicWriteRequest(
                                            BluetoothDevice device,
                                            int requestId,
                                            BluetoothGattCharacteristic characteristic,
                                            boolean preparedWrite,
                                            boolean responseNeeded, int offset,
                                            byte[] value) {
                                super.onCharacteristicWriteRequest(device,
                                                                           requestId,
                                                                           characteristic,
                                                                           preparedWrite,
                                                                           responseNeeded,
                                                                           offset,
                                                                           value);
                                // With feature 101 on, a write from the default scooter while an
                                // advertiser is running stops advertising.
                                if (mAdvertiser != null) {
                                    if (AppConfig.getInstance().isFeature101Enabled()&&true) {
                                        final String mac =
                                                        device.getAddress();
                                        boolean isDefSc = false;
                                        if (mac != null &&
                                            mScooterMac != null) {
                                            isDefSc = mac.equals(mScooterMac);
                                        }

                                        AppLog.debug(TAG + "onWriteRequest:endAdvertising()" +
                                                     isDefSc+
                                                     ", tid=" +
                                                     Thread.currentThread().getId());
                                        if (isDefSc) {
                                            stopAdvertising();
                                        }
                                    }

                                }

                                try {
                                    // reassemble the packet from the written chunks
                                    int mBufLen =
                                                    mWriteBuffer.length;
                                    byte[] hd = null;
                                    String hdHex = null;

                                    if (value == null) {
                                        AppLog.error(TAG + "onWriteRequest value is null");
                                        return ;
                                    }

                                    // A chunk starting with 0x90 is either the start of a new
                                    // packet or a middle chunk whose first byte happens to be
                                    // 0x90; the buffer length and the header decide which.
                                    if (value[0] == (byte)0x90) {
                                        // Empty buffer: this is a first chunk. A chunk shorter
                                        // than six bytes makes the header copy throw, and the
                                        // catch below resets the buffer.
                                        if (mBufLen == 0) {
                                            hd = new byte[4];
                                            hd[0] = value[2];
                                            hd[1] = value[3];
                                            hd[2] = value[4];
                                            hd[3] = value[5];

                                            hdHex = toHexLogString(hd);

                                            int len = byteArrayToInt(hd);


                                            // Lengths outside 1 to 256 drop the chunk and leave
                                            // the buffer empty, so following chunks that do not
                                            // start with 0x90 are dropped too.
                                            if (( len <=0) || (len > 256)){
                                                AppLog.error(TAG + "onWriteRequest skip len is wrong, new_buf_len="
                                                             + len);
                                                return;
                                            }

                                            mWriteBuffer= combineByteArray(
                                                            mWriteBuffer, value);

                                            mWriteLen = len;

                                            AppLog.debug(TAG + "onWriteRequest get new len= "
                                                         + mWriteLen
                                                         +",  len_buf="+hdHex);
                                        }else if (value.length > 6){
                                            // A 0x90 chunk arriving mid-packet is read as a header
                                            // too, to spot a new short packet.
                                            hd = new byte[4];
                                            hd[0] = value[2];
                                            hd[1] = value[3];
                                            hd[2] = value[4];
                                            hd[3] = value[5];

                                            int len = byteArrayToInt(hd);

                                            // If its header length equals its own length and is
                                            // under 20, it is a complete short packet by itself:
                                            // the unfinished packet is discarded and this chunk
                                            // restarts the buffer. Example: the buffer holds 20 of
                                            // 40 bytes when an 8-byte chunk arrives whose header
                                            // says 8. The 20 bytes are dropped and the 8-byte
                                            // packet is checked below.
                                            if (len == value.length && len<20){

                                                AppLog.error(TAG + "onWriteRequest: skip cmd_len="
                                                                     + mWriteLen
                                                                     +" appended_buf="+ toHexLogString(
                                                        mWriteBuffer));
                                                mWriteBuffer = new byte[0];
                                                mWriteLen = 0;

                                                mWriteBuffer= combineByteArray(
                                                                mWriteBuffer, value);
                                                mWriteLen = len;

                                            }else{
                                                // Otherwise it is treated as ordinary payload of the
                                                // packet in progress.
                                                mWriteBuffer= combineByteArray(
                                                                mWriteBuffer, value);
                                            }

                                        }else {
                                            // A 0x90 chunk of six bytes or fewer in mid-packet is
                                            // appended without a header check.
                                            mWriteBuffer= combineByteArray(
                                                            mWriteBuffer, value);
                                        }

                                    } else {
                                        // A chunk that does not start with 0x90 while no packet is
                                        // in progress has no length to complete, so it is dropped.
                                        if (mBufLen== 0) {
                                            AppLog.error(TAG +
                                                         "onWriteRequest not first tag skip " +
                                                         ",data="+toHexLogString(value));
                                                return ;
                                        } else {
                                            mWriteBuffer= combineByteArray(
                                                            mWriteBuffer, value);
                                        }
                                    }

                                    // Complete: the checksum over every byte but the last must
                                    // equal the last byte.
                                    if (mWriteLen == mWriteBuffer.length) {
                                        byte checkSum =BtCommandSet.computeChecksum(mWriteBuffer,0,mWriteBuffer.length-1);
                                        byte checkSumReal = mWriteBuffer[mWriteBuffer.length - 1];
                                        if( checkSum == checkSumReal){
                                            mWriteRequests
                                                            .offer(new WriteRequest(device,
                                                                                    requestId,
                                                                                    characteristic,
                                                                                    preparedWrite,
                                                                                    responseNeeded,
                                                                                    offset,
                                                                                    mWriteBuffer));
                                            // Only the buffer is emptied; mWriteLen keeps its
                                            // value until the next first chunk sets a new one.
                                            mWriteBuffer = new byte[0];

                                            sendEmptyMessage(MSG_INCOME_DATA);
                                        }else{

                                            AppLog.error(
                                                            TAG
                                                            + "onWriteRequest: crc="+checkSum+" != "+checkSumReal+" continue append buf:"
                                                            + mWriteBuffer.length);
                                            // On a checksum mismatch the full-length buffer is
                                            // kept. The next chunk then usually makes it longer
                                            // than mWriteLen, and the branch below empties it; a
                                            // short 0x90 packet as above replaces it instead. The
                                            // finally still sends the response.
                                            return;
                                        }

                                    } else if (mWriteLen < mWriteBuffer.length) {
                                        // Overrun: more bytes than the header promised, so the
                                        // partial packet is dropped and reassembly waits for a new
                                        // first chunk.
                                        mWriteBuffer = new byte[0];
                                        mWriteLen = 0;
                                        AppLog.error(
                                                        TAG
                                                        + "onWriteRequest: skip cmd_len="
                                                        + mWriteLen
                                                        + " <  appended_buf="
                                                        + toHexLogString(mWriteBuffer));
                                    }

                                } catch (Exception ex) {
                                    AppLog.error(TAG + "onWriteRequest:" + ex+","+ Utils.getStackTrace(ex));
                                    // Any exception, such as a first chunk shorter than six bytes,
                                    // drops the partial packet.
                                    mWriteBuffer = new byte[0];
                                    mWriteLen = 0;
                                }finally {

                                    // Runs after every return above too. A client that asked for a
                                    // response therefore gets GATT_SUCCESS even for dropped or bad
                                    // chunks, unless the server has already been torn down.
                                    if (responseNeeded) {
                                        if (mGattServer!=null) {
                                            mGattServer.sendResponse(
                                                            device,
                                                            requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
                                        }else{
                                            AppLog.error(TAG + "onWriteRequest: skip response (gattsvr is null)");
                                        }
                                    }
                                }
                            }

                            // Acts only on events from the default scooter's address. Such an
                            // event is queued for the looper and, with feature 101 on, also drives
                            // advertising: a bonded connect is followed by mGattServer.connect,
                            // and a disconnect restarts advertising. Events from other devices, or
                            // events that still find no server after the optional wait below, are
                            // ignored.
                            @Override
                            public void onConnectionStateChange(
                                            BluetoothDevice device,
                                            int status, int newState) {
                                super.onConnectionStateChange(device,
                                                                     status,
                                                                     newState);
                                try{
                                    final String mac = device.getAddress();
                                    boolean isDefSc = mac!=null?mac.equals(mScooterMac):false;

                                    // During MSG_INIT the server may not be open yet when the
                                    // scooter connects. This thread then polls mInit for up to
                                    // five 20 ms sleeps (100 ms) before mGattServer is checked
                                    // again below; with no init in progress nothing waits.
                                    if (isDefSc && (mGattServer == null ) && AppConfig.getInstance().isFeature101Enabled()) {
                                        if (mInit){
                                            // wait a little for the running init to open the server
                                            for (int i = 0; i < 5; i++) {
                                                if (mInit==false)break;
                                                AppLog.warn(
                                                        TAG+ "onStateChange: mGattServer is null mac(do init)=" + mac +", def="+mScooterMac+","+mInit+","+mGattServer);
                                                Thread.sleep(20);
                                            }
                                        }else{
                                            AppLog.warn(
                                                    TAG+ "onStateChange: mGattServer is null mac(no init)=" + mac +", def="+mScooterMac);
                                        }

                                    }

                                    // Re-checked here: if the wait ended with no server, the event
                                    // is dropped entirely.
                                    if (mac!=null && mac.equals(mScooterMac) && mGattServer != null) {

                                        // Any state other than STATE_CONNECTED stops sending at
                                        // the next check, including a send already running on the
                                        // looper.
                                        if ( newState != BluetoothProfile.STATE_CONNECTED){
                                            mDisConnecting = true;
                                        }else{
                                            mDisConnecting = false;
                                        }
                                        if (AppConfig.getInstance().isFeature101Enabled()) {
                                            if (newState == BluetoothProfile.STATE_CONNECTED) {
                                                if (device.getBondState()==BluetoothDevice.BOND_BONDED) {
                                                    if (mStopAdvr == true) {
                                                        AppLog.debug(TAG + "onStateChange:" +
                                                                             "isDefSc=true, skip (already con)");
                                                        // Returning here skips the queueing below, so this
                                                        // repeated connected event reaches neither
                                                        // handleConnectionChange nor the callback; the
                                                        // finally still logs.
                                                        return;
                                                    } else {
                                                        AppLog.debug(
                                                                        TAG + "onStateChange: isDefSc=true" +
                                                                        ", (state=STATE_CONNECTED) and bonded conned_stopAdvr=" +
                                                                        mStopAdvr + ", mAdvertiser=" +
                                                                        mAdvertiser);
                                                        // connect(device, false) asks for a direct
                                                        // connection, and its result is what marks the link
                                                        // in mStopAdvr.
                                                        mStopAdvr = mGattServer.connect(
                                                                        device,
                                                                        false);
                                                    }
                                                }else{
                                                    AppLog.warn(TAG + "onStateChange: isDefSc=true, skip (state=STATE_CONNECTED), not bonded, conned_stopAdvr="
                                                                         +mStopAdvr +", mAdvertiser="+mAdvertiser);
                                                }
                                            } else {
                                                AppLog.debug(TAG + "onStateChange: (state != STATE_CONNECTED)" +
                                                             ", conned_stopAdvr=" + mStopAdvr +
                                                             ", mAdvertiser=" + mAdvertiser
                                                );
                                                // After a link made through connect(), the link is
                                                // cancelled and, if no advertiser is running,
                                                // advertising starts at once on this callback
                                                // thread. Otherwise advertising is restarted through
                                                // a message to the looper.
                                                if (mStopAdvr == true) {
                                                    mStopAdvr = false;

                                                    mGattServer.cancelConnection(
                                                                    device);
                                                    if (mAdvertiser == null) {

                                                        startAdvertising();
                                                    }
                                                }else{
                                                    AppLog.warn(TAG + "onStateChange: (state != STATE_CONNECTED)" +
                                                                         " and conned_stopAdvr is false, so restart advertise mAdvertiser="
                                                                         +mAdvertiser);
                                                    restartAdvertising();
                                                }
                                            }
                                        }
                                        // The bond broadcast and the queued change happen with or
                                        // without feature 101, for every state the default scooter
                                        // reports while the server exists.
                                        if (newState == BluetoothProfile.STATE_CONNECTED){
                                            sendBondBroadcast(mServiceRef.get(),mScooterMac);
                                        }
                                        mConnChanges.offer(
                                                        new ConnectionChange(device,
                                                                             status,
                                                                             newState));
                                        sendEmptyMessage(MSG_CONNECTION_CHANGE);
                                    }

                                }catch (Exception ex) {
                                    AppLog.error(
                                                    TAG + "onConnectionStateChange:" + ex+","+
                                                    Utils.getStackTrace(ex));
                                }finally{
                                    AppLog.debug(TAG+
                                                         "onStateChange:-" +
                                                         mStopAdvr+","+
                                                         hashCode()+","+
                                                         Thread.currentThread().getId());
                                }

                            }

                            // Only calls the base class; the chunk size used by sendBleData comes
                            // from the static mtuSize instead.
                            @Override
                            public void onMtuChanged(
                                            BluetoothDevice device,
                                            int mtu) {
                                super.onMtuChanged(device, mtu);
                            }

                            // Wakes sendBleData for any sent notification; neither the device nor
                            // the status is checked.
                            @Override
                            public void onNotificationSent(
                                            BluetoothDevice device,
                                            int status) {

                                super.onNotificationSent(device,
                                                                status);
                                try{

                                    // wake up the sender waiting in sendBleData
                                    synchronized (ScooterBleThread.this){
                                        mNotificationSent=true;
                                        ScooterBleThread.this.notifyAll();
                                    }

                                }catch(Exception ex){
                                    AppLog.error(TAG+"onNotificationSent:"+ex+","+
                                                    Utils.getStackTrace(ex));
                                }
                            }

                        };

        /**
         * Created anew by each startAdvertising; stopAdvertising needs this exact instance to stop
         * the advertiser it started.
         */
        private AdvertiseCallback mAdvertiseCallback = null;

        /**
         * Advertise payload holding the manufacturer data built in startAdvertising.
         */
        private AdvertiseData mAdvertiseData;
        /**
         * Scan response carrying the service UUID when feature 101 is on; otherwise null and not
         * passed to the advertiser.
         */
        private AdvertiseData mOnClientConnected;
        private AdvertiseSettings mAdvertiseSettings;

        /**
         * Reads the default adapter's private mService field with the Mirror reflection library
         * and calls getAddress() on it. Only a String result is returned; a missing field, a
         * failing call, or any Exception or Error yields null after a log line.
         */
        private String getBtAddressViaReflection() {
            try {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                Object delegate = new Mirror().on(bluetoothAdapter).get().field("mService");
                if (delegate == null) {
                    AppLog.warn(TAG + "couldn't find bluetoothManagerService");
                    return null;
                }

                Object address = new Mirror().on(delegate).invoke().
                                method("getAddress").withoutArgs();


                if (address != null && address instanceof String) {
                    String mac = (String) address;
                    AppLog.warn(TAG + "using reflection to get the BT MAC address: " + mac);
                    return mac;
                } else {
                    return null;
                }
            } catch (Exception e) {
                AppLog.error("getBtAddressViaReflection.Exception:"+e+","+Utils.getStackTrace(e));
            } catch (Error e) {
                AppLog.error("getBtAddressViaReflection.Error:"+e+","+Utils.getStackTrace(e));
            }
            return null;
        }

    /**
     * Sends the proximity status command once to each connected device, with no confirmation wait.
     * It and the three notify methods below skip before the server exists or while disconnecting.
     * They log any exception instead of throwing it.
     */
    private void notifyProximityStatus(){
        try{

            if (mBleTxChar == null){
                AppLog.warn(TAG+"getProximityStatus skip (mBleTxChar is null)");
                return;
            }
            if (mDisConnecting == true) {
                AppLog.warn(TAG+"getProximityStatus skip (mDisConnecting is true)");
                return;
            }
            byte[] cmds = BtCommandSet.getProximityStatusCmd();
            mBleTxChar.setValue(cmds);

            for (BluetoothDevice conn : mConnectedDevices) {
                mGattServer.notifyCharacteristicChanged(conn, mBleTxChar, false);
            }

        }catch(Exception e){
            AppLog.error(TAG+"getSecurityBoostState:"+e+","+
                            Utils.getStackTrace(e));

        }

    }

    /**
     * Same pattern with the engine status command. It is the default status request after a
     * connect and the request made by the periodic MSG_CHECK_GET_SCOOTER_STATUS.
     */
    private void notifyScooterStatus(){
        try{

            if (mBleTxChar == null){
                AppLog.warn(TAG+"getScooterStatus skip (mBleTxChar is null)");
                return;
            }
            if (mDisConnecting == true) {
                AppLog.warn(TAG+"getScooterStatus skip (mDisConnecting is true)");
                return;
            }
            byte[] cmds = BtCommandSet.getEngineStatusCmd();
            mBleTxChar.setValue(cmds);

            for (BluetoothDevice conn : mConnectedDevices) {
                mGattServer.notifyCharacteristicChanged(conn, mBleTxChar, false);
            }

        }catch(Exception e){
            AppLog.error(TAG+"getScooterStatus:"+e+","+
                            Utils.getStackTrace(e));

        }

    }

    /**
     * Same pattern, but the command sent is BtCommandSet.getSpeedInfoCmd().
     * requestSecurityBoostState calls this directly from its caller's thread.
     */
    private void notifySecurityBoostState(){
        try{

            if (mBleTxChar == null){
                AppLog.warn(TAG+"getSecurityBoostState skip (mBleTxChar is null)");
                return;
            }
            if (mDisConnecting == true) {
                AppLog.warn(TAG+"getSecurityBoostState skip (mDisConnecting is true)");
                return;
            }
            byte[] cmds = BtCommandSet.getSpeedInfoCmd();
            mBleTxChar.setValue(cmds);

            for (BluetoothDevice conn : mConnectedDevices) {
                mGattServer.notifyCharacteristicChanged(conn, mBleTxChar, false);
            }

        }catch(Exception e){
            AppLog.error(TAG+"getSecurityBoostState:"+e+","+
                            Utils.getStackTrace(e));

        }

    }
    /**
     * Same pattern with the trunk status command, run for MSG_GET_TRUNK_STATUS.
     */
    private void notifyScooterStatusExtra(){
        try{

            if (mBleTxChar == null){
                AppLog.warn(TAG+"getScooterStatus skip (mBleTxChar is null)");
                return;
            }
            if (mDisConnecting == true) {
                AppLog.warn(TAG+"getScooterStatus skip (mDisConnecting is true)");
                return;
            }
            byte[] cmds = BtCommandSet.getTrunkStatusCmd();
            mBleTxChar.setValue(cmds);

            for (BluetoothDevice conn : mConnectedDevices) {
                mGattServer.notifyCharacteristicChanged(conn, mBleTxChar, false);
            }

        }catch(Exception e){
            AppLog.error(TAG+"getScooterStatus:"+e+","+
                            Utils.getStackTrace(e));

        }

    }


        /**
         *   convert the hex string to bytes
         * @param s the hex string
         *
         * @return the bytes, or null on error
         */
        private byte[] hexStringToByteArray(String s) {
            try {
                int len = s.length();
                byte[] data = new byte[len / 2];
                for (int i = 0; i < len; i += 2) {
                    data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                          + Character.digit(s.charAt(i + 1), 16));
                }
                return data;
            }catch (Exception ex){
                AppLog.error(TAG+"hexStringToByteArray:"+s+","+ex+","+
                                Utils.getStackTrace(ex));
                return null;
            }
        }

        /**
         * Blocking chunked send on the looper. The value is split into mtuSize-byte chunks (one
         * 128-byte chunk for a full packet), and each chunk goes to every connected device in
         * turn. After each notify this thread waits for onNotificationSent or a timeout. It
         * returns early when no device is connected or a disconnect is under way, and stops
         * part-way on the failure limits below, possibly restarting the BLE service. Exceptions
         * are logged, not thrown.
         */
        private void sendBleData(byte[] values){
            try {

                    if (mConnectedDevices.size() <= 0) {
                        if (values != null) {
                            AppLog.warn(TAG + "sendBle: fail (BluetoothDevices <= 0) tid=" +
                                            Thread.currentThread().getId()+","+(values.length<100?Utils.toHexString(values):"(cmd size over 100)"));
                        } else {
                            AppLog.warn(
                                            TAG + "sendBle: fail (BluetoothDevices <= 0): (cmd is  null) tid=" +
                                            Thread.currentThread().getId());
                        }
                        return;
                    }

                    if (mDisConnecting == true) {
                        if (values != null) {
                            AppLog.warn(TAG + "sendBle: skip (mDisConnecting is true) tid=" +
                                            Thread.currentThread().getId()+","+(values.length<100?Utils.toHexString(values):"(cmd size over 100)"));
                        } else {
                            AppLog.warn(
                                            TAG + "sendBle: skip (mDisConnecting is true): (cmd is  null) tid=" +
                                            Thread.currentThread().getId());
                        }
                        return;
                    }

                    // Chunk size: mtuSize, except that a full packet goes out as one 128-byte
                    // notification.
                    int payloadSize = mtuSize;
                    // A null command makes isFullPacket throw; the outer catch logs it and nothing
                    // is sent.
                    boolean fullPacket = isFullPacket(values);
                    if(fullPacket){
                        payloadSize = 128;
                    }
                    int size = ((values == null) ? 0 : values.length);
                    int start = 0;
                    int sendsize = 0;
                    int continueFailCount = 0;

                    mSendIndex = 0;
                    System.currentTimeMillis();
                    while (start < size) {

                        if(mDisConnecting == true){
                            AppLog.warn(TAG+"sendBle: skip while_loop (mDisConnecting is true)"+
                                       toHexLogString(values));

                            break;
                        }

                        // The last chunk takes whatever is left. Example: 50 bytes at mtuSize 20
                        // go out as 20, 20 and 10; at start 40, 40 + 20 >= 50 picks the remaining
                        // 10.
                        if (start + payloadSize >= size) {
                            sendsize = size - start;
                        } else {
                            sendsize = payloadSize;
                        }
                        byte[] data = new byte[sendsize];
                        System.arraycopy(values, start, data, 0, sendsize);
                        start += sendsize;

                        // Every device gets the same chunk; the characteristic value is set once
                        // per chunk.
                        mBleTxChar.setValue(data);
                        mSendIndex++;
                        int waitTime = 500;
                        boolean soundPattern = false;
                        // waitTime ends up holding the last device's wait time, and soundPattern
                        // marks whether that wait was the fixed 10 s one.
                        for (BluetoothDevice conn : mConnectedDevices) {
                            int curWaitTime = 10000;
                            // Breaks only this device loop; the check at the top of the outer loop
                            // then ends the send.
                            if(mDisConnecting == true){
                                mNotificationSent=false;
                                AppLog.warn(TAG+"sendBle: skip2 while_loop (mDisConnecting is true)");
                                break;
                            }

                            long start2 = System.currentTimeMillis();

                            // wait until onNotificationSent() confirms the chunk or the wait times out
                            synchronized (ScooterBleThread.this){
                                // The flag is cleared and the notify issued while this thread
                                // holds the monitor, so onNotificationSent cannot set the flag
                                // before the wait starts. wait() releases the monitor until
                                // notifyAll arrives or the time runs out.
                                mNotificationSent=false;
                                // A false return means the notification was not queued. The wait
                                // still runs its full time unless a notification for some other
                                // chunk or device wakes it.
                                if (!mGattServer.notifyCharacteristicChanged(conn, mBleTxChar, false)){
                                    AppLog.warn(TAG+"sendBle:notifyCharacteristicChanged is false");
                                }
                                // 75-byte commands and commands over 300 bytes always wait up to
                                // 10 s and count toward mFotaFailCount. Any other command waits 10
                                // s while the active page is a SetupPage or FotaScooterPage, and 1
                                // s otherwise. Example: a 20-byte command sent while the setup
                                // page is showing waits up to 10 s; elsewhere it waits 1 s.
                                if ((values.length!=75)&&(values.length<=300)) {
                                    HostedFragment page = NaviUtils.getActivePage();
                                    if (!(page instanceof SetupPage) && !(page instanceof FotaScooterPage)) {
                                        curWaitTime = 1000;
                                    }
                                    ScooterBleThread.this.wait(curWaitTime);//wait(ms)
                                }else {
                                    ScooterBleThread.this.wait(10000);//wait(ms)
                                    soundPattern = true;
                                }
                            }

                            // No notification confirmed this chunk within the wait.
                            // continueFailCount counts unconfirmed chunks in a row within this
                            // call and resets on the next confirmed one.
                            if (!mNotificationSent){
                                AppLog.error(
                                                TAG + "sendBle: continue: fail" +
                                                ", continue_fail="+continueFailCount+
                                                ", GetNotificationSent="+mNotificationSent+
                                                ", tid=" + Thread.currentThread().getId() +
                                                ", size="+size+
                                                ", cmd="+(values.length<100?Utils.toHexString(values):"(cmd size over 100)")+
                                                ", ms="+(System.currentTimeMillis()-start2)+
                                                ", FotaOrSound="+soundPattern+
                                                ", FotaOrSoundFail="+mFotaFailCount+
                                                ", wait_time="+curWaitTime+
                                                ", index_count="+mSendIndex);

                                continueFailCount++;
                                if (soundPattern)mFotaFailCount++;
                            }else{
                                // A confirmed chunk clears continueFailCount, and clears
                                // mFotaFailCount too when this is a 10 s-wait send.
                                if (soundPattern) mFotaFailCount=0;
                                continueFailCount =0;
                            }
                            waitTime = curWaitTime;
                        }

                        // Restart rule for fixed 10 s waits: an over-300-byte send restarts the
                        // BLE service after one unconfirmed chunk, while a 75-byte send does so
                        // only once three failures have built up across calls. Example: three
                        // 75-byte sends in a row that each lose their first chunk restart the
                        // service on the third; the first two just end at the check below.
                        if ((waitTime>=10000) && soundPattern){
                            if (values.length>300){
                                if (mFotaFailCount>=1){
                                    ScooterBTService serv = mServiceRef.get();
                                    AppLog.error("BLEThd sendBle: skip (soud pattern, wait over 10 secs)" +
                                                    start + "/"+size +
                                                    ", restart_ble_service="+serv+
                                                    ", failcount="+mFotaFailCount);

                                    if (serv!=null){
                                        serv.restartBleService();
                                    }
                                    break;
                                }
                            }else if (mFotaFailCount>=3){
                                // The third or later such failure of a 75-byte send restarts the
                                // BLE service before the send stops.
                                ScooterBTService serv = mServiceRef.get();
                                AppLog.error("BLEThd sendBle: skip (wait over 10 secs)" +
                                                start + "/"+size +
                                                ", restart_ble_service="+serv+
                                                ", failcount="+mFotaFailCount);

                                if (serv!=null){
                                    serv.restartBleService();
                                }
                                break;
                            }
                        }

                        // Any unconfirmed chunk after a 10 s wait ends the send; only 1 s waits
                        // let the loop carry on past failures.
                        if ((waitTime>=10000) && continueFailCount>0) {
                            AppLog.error(
                                            "BLEThd sendBle: skip (wait over 10 secs)" +
                                            start + "/"+size);
                            break;
                        }
                        // With 1 s waits, ten unconfirmed chunks in a row end the send.
                        if (continueFailCount>=10){
                            AppLog.error(
                                            "BLEThd sendBle: skip (continue_fail is over 10)" +
                                            start + "/"+size);
                            break;
                        }

                    }
                    // Pause after a full packet before the looper takes its next message.
                    if ( fullPacket ){
                        Thread.sleep(100);
                    }
                    System.currentTimeMillis();

            } catch (Exception e) {
                AppLog.error(TAG+"sendPacket:"+e+","+  Utils.getStackTrace(e));

            }
        }

        /**
         * Recognises the 128-byte full packet by its first seven bytes: tag 0x90 and command 0xA3,
         * then a length of 128 in bytes 2 to 5 in the little-endian form
         * onCharacteristicWriteRequest reads, then 0x90. A null packet throws.
         */
        private boolean isFullPacket(byte[] pkt){

               return ((pkt.length==128) &&
                            (pkt[0]==(byte)0x90)&&
                            (pkt[1]==(byte)0xA3)&&
                            (pkt[2]==(byte)0x80)&&
                            (pkt[3]==(byte)0x00)&&
                            (pkt[4]==(byte)0x00)&&
                            (pkt[5]==(byte)0x00)&&
                            (pkt[6]==(byte)0x90));

        }
        /**
         * Checks and splits one reassembled packet, then calls onResponse on the looper. The
         * packet needs at least 8 bytes, the 0x90 tag and a matching last-byte checksum; otherwise
         * this only logs. Byte 1, read unsigned, is the command.
         */
        private void parseResponseData(byte[] recvArray) {
                if (recvArray == null){

                    AppLog.error(TAG+"parseResponseData is null");
                    return;
                }
                if (recvArray.length<8){
                    AppLog.error(TAG+"parseResponseData less than 8");
                    return;
                }

                if (recvArray[0]!=(byte)0x90){
                    AppLog.error(TAG+"parseResponseData TAG is wrong "+recvArray[0]);
                    return;
                }

                // The checksum is verified again here, although the write callback already checked
                // it before queueing the packet.
                byte  checksum = BtCommandSet.computeChecksum(recvArray, 0, recvArray.length - 1);
                byte  arrSum = recvArray[recvArray.length - 1];

                if (arrSum!=checksum){
                    AppLog.error(TAG+
                                         "parseResponseData checksum fail "+
                                         recvArray[recvArray.length - 1]+","+checksum);
                     return;
                }

                byte cmdByte = recvArray[1];

                // Without a callback the packet is only logged in hex.
                if (callback != null) {
                    int startIndex = 7;
                    int cmd = (int)recvArray[1]& 0xFF;
                    int len =0;
                    int stateINcmd =0x00;

                    // these commands carry a state byte before the payload
                    switch (cmd) {
                        // For commands 164, 166 and 167 (0xA4, 0xA6, 0xA7), byte 6 is a state byte
                        // and the payload starts at byte 7. For any other command the state is 0
                        // and the payload starts at byte 6. Either way the checksum byte is left
                        // out. Example: a 10-byte packet with command 0xA4 gives state b[6] and
                        // payload b[7..8]; with another command the payload is b[6..8].
                        case  164:
                        case  166:
                        case  167:
                            stateINcmd =  recvArray[6];
                            len = recvArray.length - startIndex - 1 ;
                            break;
                        default:
                            len = recvArray.length - 7;
                            stateINcmd = 0x00;
                            startIndex = 6;
                    }

                    byte[] payload = new byte[len];
                    System.arraycopy(recvArray, startIndex, payload, 0,len);
                    callback.onResponse(cmd , stateINcmd, payload);
                } else {
                    AppLog.error(TAG+"parseResponseData call back is null:"+ Utils.toHexString(recvArray));
                }

            }

            /**
             * Accepts a device only when its address equals mScooterMac and it is not already in
             * the set. On acceptance it is added to mConnectedDevices, which the send and write
             * paths use as their list of peers. A null device, address or mScooterMac, or a
             * different address, returns false without changing anything.
             */
            private boolean processConnect( BluetoothDevice device){

                if (device == null){
                    AppLog.error(TAG+"processConnect device is null");
                    return false;
                }
                String s = device.getAddress();

                if (s == null){
                    AppLog.error(TAG+"processConnect mac is null ");
                    return false;
                }
                if (mScooterMac==null){
                    AppLog.error(TAG+"processConnect mScooterMac is null");
                    return false;
                }
                if (mScooterMac.equals(s) == false){
                    return false;
                }

                // 已有新的連線
                if ( mConnectedDevices.
                                contains( device ) ){
                    AppLog.error(TAG+
                                         "processConnect BluetoothDevice has contained ");
                    return false;
                }
                // Only logs when another entry carries the same address; the device is added
                // regardless.
                for ( BluetoothDevice conn : mConnectedDevices ){
                    if (conn == null) continue;
                    if (s.equals(conn.getAddress()) == false) continue;

                    AppLog.warn(TAG+"processConnect mac has contained at other device");
                }

                // Adding the device here is what lets sends reach it and lets its writes be
                // parsed.
                mConnectedDevices.
                                add(device);

                return true;
            }

        /**
         * Answers one queued read. A non-zero offset gets GATT_INVALID_OFFSET, so a value is only
         * ever returned whole, at offset 0, as the characteristic's current value. No response is
         * sent once the server is gone. Returns false when the queue was empty.
         */
        private boolean handleReadRequest(){
            ReadRequest request = mReadRequests.poll();

            if ( request != null &&
                 request.device != null) {
                if (request.offset != 0) {
                    if (mGattServer != null) {
                        mGattServer.sendResponse(request.device,
                                                 request.requestId,
                                                 BluetoothGatt.
                                                                 GATT_INVALID_OFFSET,
                                                 request.offset, null);
                    }
                } else {
                    if (mGattServer != null) {
                        mGattServer.sendResponse(request.device,
                                                 request.requestId,
                                                 BluetoothGatt.GATT_SUCCESS,
                                                 request.offset,
                                                 request.characteristic
                                                                 .getValue());
                    }
                }

                return true;
            }

            AppLog.error(TAG+"deviceConnecting device is 0 "+request);

            return false;

        }

        /**
         * Takes one reassembled packet and parses it, but only if its device is in
         * mConnectedDevices; packets from a device that processConnect has not accepted yet are
         * dropped.
         */
        private boolean handleWriteRequest(){
            WriteRequest request =
                            mWriteRequests.poll();
            if (( request != null ) &&
                (request.device != null)) {

                if(!mConnectedDevices.contains(request.
                                device)){
                    AppLog.error(TAG+"writeRequest device is not connected");
                    return false;
                }
                parseResponseData(request.value);
            } else {
                AppLog.error(TAG+"writeRequest device is 0 "+request);
                return false;
            }
            return true;
        }

        /**
         * @return 1 when the scooter got connected, 0 when it got disconnected, -1 otherwise
         */
        private int handleConnectionChange() {
            // Handles one queued change per MSG_CONNECTION_CHANGE. A non-success status removes
            // the device, and counts as a disconnect only if the device was in the set.
            if (mConnChanges.size()<=0){
                AppLog.error(TAG+"mConnChanges size is 0");
                return -1;
            }
            ConnectionChange connChange = mConnChanges.poll();
            if ((connChange == null) ||
                (connChange.device == null)) {
                AppLog.error(TAG+"deviceConnecting device is 0 "+connChange);
                return -1;
            }
            if ( connChange.status != BluetoothGatt.GATT_SUCCESS ){

                boolean removed = mConnectedDevices.remove(connChange.device);
                    AppLog.error(TAG+"error when connecting: " + connChange.status);
                    return removed ? 0 : -1;
            }

            if (connChange.newState == BluetoothProfile.STATE_CONNECTED) {

                // After an accepted connect, this looper sleeps 1000 ms (feature 101) or 500 ms
                // before asking for status, holding up other queued messages meanwhile. With
                // feature 101 on and paired notify off, it returns 1 without asking.
                if ( true == processConnect(connChange.device) ){
                    try {
                        if (AppConfig.getInstance().isFeature101Enabled()){
                            if (!AppConfig.getInstance().isBlePairedNotify()){
                                AppLog.debug(TAG+"skip getStatus (isBlePairedNotify() is false");
                                return 1;
                            }
                            Thread.sleep(1000);
                        }else{
                            Thread.sleep(500);
                        }
                    }catch(Exception e){
                        AppLog.error("deviceConnecting:"+Utils.getStackTrace(e));
                    }
                    // Which status is requested: proximity when app feature 21 is present and the
                    // scooter firmware supports it; otherwise the speed-info command when a
                    // security boost setting is stored; otherwise engine status. Each of these
                    // sends once and does not wait.
                    FWVersionData fwv = AppConfig.getInstance().getScooterFwVersion();
                    if (CustomizeMgr.getInstance().hasAppFeature(21) &&
                        (fwv!=null)&&
                        (fwv.isSupportProximity())){
                        notifyProximityStatus();
                    }else if (AppConfig.getInstance().isSecurityBoostSetted()) {
                        notifySecurityBoostState();
                    } else {
                        notifyScooterStatus();
                    }
                    return 1;
                }
            }
            else if(connChange.newState == BluetoothProfile.STATE_DISCONNECTED){
                // A disconnect counts only for a device in the set. Any other case, including a
                // connect that processConnect refused, returns -1 and the looper does nothing
                // more.
                if ( true == mConnectedDevices.
                                remove( connChange.device) ){
                    return 0;
                 }
            }

            return -1;
        }
        /**
         * Opens the GATT server for the current scooter. It gets the adapter through the service,
         * picks the phone address and builds the service UUID from that address and mScooterMac.
         * It then adds the TX and RX characteristics and registers the service. Returns false on
         * the first failing step or on any exception; fields set before that step keep their
         * values.
         */
        private boolean startGattServer() {
            try {
                if (mServiceRef == null) {
                    AppLog.error(TAG + "mServiceRef is null");
                    return false;
                }
                ScooterBTService context = mServiceRef.get();
                if (context == null) {
                    AppLog.error(TAG + "serviceref.get() is null");
                    return false;
                }

                mBluetoothManager = (BluetoothManager)
                                context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (mBluetoothManager == null) {
                    AppLog.error(TAG + "mBluetoothManager is null");
                    return false;
                }


                mBluetoothAdapter = mBluetoothManager.getAdapter();

                // Checks if Bluetooth is supported on the device.
                if (mBluetoothAdapter == null) {
                    AppLog.error(TAG + "mBluetoothAdapter is null");
                    return false;
                }

                // The adapter's own address. On Android 6 and later this call returns
                // 02:00:00:00:00:00 to ordinary apps, and getBtAddress treats that value as
                // missing.
                mPhoneBTMac = mBluetoothAdapter.getAddress();
                // Without feature 101 a stored phone address wins, then getBtAddress; with it the
                // adapter's value is used as it is.
                if ( AppConfig.getInstance().isFeature101Enabled()==false) {
                    try {
                        String amac = AppConfig.getInstance().getPhoneMac();

                        AppLog.debug(TAG + "getPhoneMac() mac=" + amac);

                        if (amac != null && amac.length() > 0) {
                            mPhoneBTMac = amac;
                        } else {
                            mPhoneBTMac = getBtAddress(context, mPhoneBTMac);
                        }
                    } catch (Exception ex) {
                        AppLog.error(TAG +
                                             " phoneBTMac:" + ex+","+
                                             Utils.getStackTrace(ex));
                    }
                }
                // Falls back to the same fixed value, so the UUID can still be built.
                if (mPhoneBTMac == null) {
                    AppLog.error(TAG + "phoneBTMac is null, use 02:00:00:00:00:00 instead");
                    mPhoneBTMac = "02:00:00:00:00:00";
                }

                // Fixed four-part value that genServiceUUIDstr turns, reversed, into the first
                // UUID group.
                String macbase10 = "0F"+":"+"AF"+":"+
                                "1A"+":"+
                                "35";
                String servid = genServiceUUIDstr(mScooterMac,mPhoneBTMac,macbase10);
                mServiceUUIDStr = servid;

                if (servid == null) {
                    AppLog.error(TAG + "servid is null");
                    return false;
                }
                // UUID.fromString throws on a malformed string, and the catch below turns that
                // into false.
                UUID serviceUUID = UUID.fromString(servid);
                mBleGattService = new BluetoothGattService(serviceUUID,
                                                           BluetoothGattService.SERVICE_TYPE_PRIMARY);
                if (mBleGattService == null) {
                    AppLog.error(TAG + "onCreate mBleGattService is null");
                    return false;
                }

                // TX: readable and notifiable; every outgoing command is notified through it.
                mBleTxChar =
                                new BluetoothGattCharacteristic(TX_UUID,
                                                                BluetoothGattCharacteristic.PROPERTY_READ |
                                                                BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                                                                BluetoothGattCharacteristic.PERMISSION_READ);

                if (!mBleGattService.addCharacteristic(mBleTxChar)) {
                    AppLog.error(TAG + "addCharacteristic(mBleTxChar) is 0");
                }

                // RX: the client writes commands here; the write callback sends a response only
                // when the client asks for one.
                mBleRxChar =
                                new BluetoothGattCharacteristic(RX_UUID,
                                                                BluetoothGattCharacteristic.PROPERTY_NOTIFY |
                                                                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE |
                                                                BluetoothGattCharacteristic.PROPERTY_READ,
                                                                BluetoothGattCharacteristic.PERMISSION_READ |
                                                                BluetoothGattCharacteristic.PERMISSION_WRITE);

                if (!mBleGattService.addCharacteristic(mBleRxChar)) {
                    AppLog.error(TAG + "startServer(mBleRxChar) is 0");
                }

                AppLog.debug(TAG + "startServer openGatt+"+
                                     mGattServer+","+mGattServerCallback.hashCode()+","+
                                     Thread.currentThread().getId());
                // mGattServer is set here, before addService, so callbacks arriving during init
                // can already find a server.
                mGattServer = mBluetoothManager.openGattServer(context,
                                                               mGattServerCallback);
                AppLog.debug(TAG + "startServer openGatt-" +
                             ""+mGattServer+","+
                             Thread.currentThread().getId());

                if (mGattServer == null) {
                    AppLog.error(TAG + "mGattServer is null");
                    return false;
                }

                if (!mGattServer.addService(mBleGattService)) {
                    AppLog.error(TAG + "addService(mBleGattService) is 0");
                    return false;
                }
                AppLog.debug(TAG + "startServer- Gatt=" + mGattServer+","+
                             Thread.currentThread().getId());

                return true;
            }catch(Exception ex) {
                AppLog.error(TAG + "startServer:" + ex+","+
                                     Utils.getStackTrace(ex));
            }
            return false;
        }

        /**
         * Sends the same value to every connected device twice, 150 ms apart, on the calling
         * thread and with no confirmation wait; sendCommand2 and notifyCharacteristic do the same.
         * With no server started mBleTxChar is null, and this throws.
         */
        private void notifyAllDevices(byte[] values){

            mBleTxChar.setValue(values);

            for (BluetoothDevice conn : mConnectedDevices) {
                mGattServer.notifyCharacteristicChanged(conn, mBleTxChar, false);
            }

            try{
                Thread.sleep(150);
            }catch(Exception e){
                e.printStackTrace();
            }
            mBleTxChar.setValue(values);

            for (BluetoothDevice conn : mConnectedDevices) {
                mGattServer.notifyCharacteristicChanged(conn, mBleTxChar, false);
            }

        }

        /**
         * Status command 2, run for MSG_REQUEST_COMMAND_2, which openTrunk queues.
         */
        private void sendCommand2(){
            byte[] cmds = BtCommandSet.getStatusCmd((byte)2);

            mBleTxChar.setValue(cmds);

            for (BluetoothDevice conn : mConnectedDevices) {
                mGattServer.notifyCharacteristicChanged(conn, mBleTxChar, false);
            }

            try{
                Thread.sleep(150);
            }catch(Exception e){
                e.printStackTrace();
            }
            mBleTxChar.setValue(cmds);

            for (BluetoothDevice conn : mConnectedDevices) {

                mGattServer.notifyCharacteristicChanged(conn, mBleTxChar, false);
            }

        }

        /**
         * Shared by sendCommand7, sendCommand8 and sendCommand9.
         */
        private void notifyCharacteristic(byte[] values){

            mBleTxChar.setValue(values);

            for (BluetoothDevice conn : mConnectedDevices) {
                mGattServer.notifyCharacteristicChanged(conn, mBleTxChar, false);
            }
            try{
                Thread.sleep(150);
            }catch(Exception e){
                e.printStackTrace();
            }
            mBleTxChar.setValue(values);

            for (BluetoothDevice conn : mConnectedDevices) {
                mGattServer.notifyCharacteristicChanged(conn, mBleTxChar, false);
            }
        }
        /**
         * Recomputes the connection state and broadcasts it locally, system-wide under the widget
         * permission through the service's main-thread helper, and to the widget. A null or
         * collected service throws inside the try, which logs and returns 0.
         */
        private int checkConnection(){
            try{
                ScooterBTService context = mServiceRef.get();
                int connState = getConnectionState(context);
                Intent intent = new Intent("com.galmetia.smartclient.bleconnection.act");
                intent.putExtra("btble_conn", connState);

                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                manager.sendBroadcast(intent);
                context.
                                sendBroadcastOnMain(intent,
                                                   "com.galmetia.smartclient.wdg.permission");
                context.updateWidget();

                return connState;
            }catch (Exception e){
                AppLog.error(TAG+"checkConnection:"+e+","+Utils.getStackTrace(e));
            }
            return 0;
        }

        /**
         * Unlock sends status command 1 twice and, when feature 101 is off, has the service
         * restart BLE after the unlock. For a lock, the outcome is which toast the service shows.
         * It shows showHandleLockToast(true) only when the lock is forced (by the argument or the
         * service) and both the firmware and app feature 28 support it, and false otherwise.
         * handleMessage calls this only with unlock true. On an exception the service, if still
         * alive, restarts BLE after unlock.
         */
        private void doUnlockOrLock(boolean unlock , boolean isForce){
            try{
                if ( unlock ){
                    notifyAllDevices(BtCommandSet.getStatusCmd((byte)1));
                    if(AppConfig.getInstance().isFeature101Enabled()==false) {
                        AppLog.debug(TAG + "restartBle service ");
                        ScooterBTService srv = mServiceRef.get();
                        srv.restartBleAfterUnlock();
                    }
                }else {
                        byte[] valmv = BtCommandSet.getStatusCmd((byte)0);
                        ScooterBTService srv = mServiceRef.get();

                        if (srv == null){
                            AppLog.warn(TAG+"restartBle mServiceRef is null");
                        }

                    boolean isForce2 = false;
                    isForce2 = isForce;
                    if (!isForce2) {
                        isForce2 = ScooterBTService.isHandleLockForced();
                    }

                    if (isForce2){
                        Firmware fw = FirmwareFactory.getFirmware();
                        boolean isAppSupport = CustomizeMgr.getInstance().hasAppFeature(28);

                        if ((fw!=null) && (fw.isSpecificHandleLockSupported())&& (isAppSupport)) {
                            byte[] valmv2 = BtCommandSet.
                                            getStatusCmd((byte) 14);

                            if (srv!=null)
                                srv.showHandleLockToast(true);

                        }else{
                            AppLog.debug("handle_lock: skip(not support)"+fw+","+isAppSupport+","+srv);
                            if (srv!=null)
                                srv.showHandleLockToast(false);
                        }
                    }else{
                        if (srv!=null)
                            srv.showHandleLockToast(false);

                    }
                }
            }catch (Exception ex){
                AppLog.error(TAG+"  doUnLockOrLock:"+unlock+","+
                                     mServiceRef+","+ex+","+ Utils.getStackTrace(ex));
                if ((mServiceRef!=null) && (mServiceRef.get()!=null)) {
                    AppLog.debug(TAG+"  doUnLockOrLock: reStartBleAfterUnlock (exception happen)");
                    mServiceRef.get().restartBleAfterUnlock();
                }
            }
        }
        /**
         * Runs every message on the looper; an exception is logged and the looper goes on. The
         * finally clears mInit after every message, whatever its type.
         */
        @Override
        public void handleMessage(Message msg) {

            final String suffix =" tid="+Thread.currentThread().getId();

            try {
                switch (msg.what) {
                    // Stops advertising and the server, then quits the looper; HandlerThread.quit
                    // drops any messages still queued, so work posted after shutdown never runs.
                    // The callback is then told the connection is gone.
                    case MSG_SHUTDOWN:
                        mAdvertising = false;
                        stopAdvertising();
                        stopServer();

                        ScooterBleThread.this.quit();
                        if (callback!=null)callback.onConnectionChanged(false);
                        break;
                    // Full start-up: the key first, then the server, and advertising only if the
                    // server came up. mInit stays true throughout so the GATT callback can wait
                    // for the server.
                    case MSG_INIT:
                        {
                            mInit = true;
                            initSecurity();

                            if (startGattServer() == true) {
                                mAdvertising = startAdvertising();
                            }
                            mInit = false;
                        }
                        break;
                    case MSG_CONNECTION_CHANGE:

                        int status = handleConnectionChange();

                        // Disconnected: the chunk size goes back to 20, a connection check is set
                        // for 5 s, and pending status requests and their timeout are cancelled.
                        if ( 0 == status){
                            mtuSize = 20;
                            scheduleConnectionCheck(5000);
                            if (callback != null) {
                                callback.onConnectionChanged(false);
                            }else{
                                AppLog.error(
                                                TAG+"MSG_DEVICE_CONNECTING: mBleCallback is null");
                            }

                            removeMessages(MSG_CHECK_GET_SCOOTER_STATUS);
                            removeMessages(MSG_CHECK_GET_SCOOTER_STATUS_TIMEOUT);

                        }else if (1 == status) {

                            // Connected: the connection check runs after 5 s (feature 101) or 2.5
                            // s, and the callback gets onDeviceConnecting. A status check follows
                            // 2 s later, unless feature 101 is on with paired notify off; that
                            // early return still runs the finally.
                            if (AppConfig.getInstance().isFeature101Enabled()) {
                                scheduleConnectionCheck(5000);
                            } else {
                                scheduleConnectionCheck(2500);
                            }
                            if ( callback != null){
                                callback.onDeviceConnecting();

                                if (AppConfig.getInstance().isFeature101Enabled()){
                                    if ((AppConfig.getInstance().isBlePairedNotify()==false))
                                        return;


                                }
                                this.removeMessages(MSG_CHECK_GET_SCOOTER_STATUS);
                                this.sendEmptyMessageDelayed(
                                                MSG_CHECK_GET_SCOOTER_STATUS,
                                                2000);
                            }else{
                                AppLog.error(
                                                     "MSG_DEVICE_CONNECTING: mBleCallback is null");
                            }
                        }
                        break;
                    // The key sent by sendSecurityKey; a missing one reaches setSecurityKey as
                    // null and is ignored.
                    case MSG_INIT_END:
                        Bundle data = msg.getData();
                        if ( data != null ){
                            ScooterBleThread.this.setSecurityKey(data.getByteArray("securitykey"));
                        }

                        break;
                    case MSG_INCOME_REQUEST:
                        handleReadRequest();
                        break;
                    case MSG_INCOME_DATA:
                        handleWriteRequest();
                        break;
                    case MSG_REQUEST_COMMAND_2:
                        sendCommand2();
                        break;
                    case MSG_SYNC_KEY:
                        doUnlockOrLock(true,false);
                        break;
                    // Stop before start, so a fresh advertiser and callback are used.
                    case MSG_START_ADVERTISING:
                        stopAdvertising();
                        mAdvertising = startAdvertising();
                        break;
                    case MSG_END_ADVERTISING:
                        stopAdvertising();

                        break;
                    case MSG_REQUEST_COMMAND_7:
                        sendCommand7();
                        break;
                    case MSG_GET_TRUNK_STATUS:
                        notifyScooterStatusExtra();
                        break;
                    case MSG_REQUEST_COMMAND_8:
                        sendCommand8();
                        break;
                    case MSG_REQUEST_COMMAND_9:
                        sendCommand9();
                        break;
                    case MSG_CHECK_CONNECTION:
                        checkConnection();

                        break;
                    // Periodic status poll. With feature 101 it asks for status only while a
                    // device is connected and the service reports disconnected, and arms the 10 s
                    // timeout only then. Without it, status is requested when the service reports
                    // no BT connection, but the timeout is armed every time. Unless
                    // removeScooterStatusCheck or a disconnect cancels it first, the timeout calls
                    // onStatusTimeout.
                    case MSG_CHECK_GET_SCOOTER_STATUS:

                        ScooterBTService srv=mServiceRef.get();
                        if (srv == null) break;


                        if (AppConfig.getInstance().isFeature101Enabled()) {
                            if ((mConnectedDevices.size() >0) &&
                                (srv.isDisconnected() == true)) {
                                notifyScooterStatus();

                                this.removeMessages(MSG_CHECK_GET_SCOOTER_STATUS_TIMEOUT);
                                this.sendEmptyMessageDelayed(
                                                MSG_CHECK_GET_SCOOTER_STATUS_TIMEOUT,
                                                10000);
                            }

                        }else {
                            if (srv.isBtConnected() == false) {
                                notifyScooterStatus();

                            }
                            this.removeMessages(MSG_CHECK_GET_SCOOTER_STATUS_TIMEOUT);
                            this.sendEmptyMessageDelayed(
                            MSG_CHECK_GET_SCOOTER_STATUS_TIMEOUT,
                            10000);
                        }

                        break;
                    case MSG_CHECK_GET_SCOOTER_STATUS_TIMEOUT:
                            if (callback != null){
                                callback.onStatusTimeout();
                            }else{
                                AppLog.warn(
                                                "MSG_CHECK_GET_SCOOTER_STATUS_TIMEOUT: skip (mBleCallback is null)");
                            }

                        break;

                    default:
                            super.handleMessage(msg);
                            break;
                    }
                }catch(Exception ex){
                AppLog.error(TAG+"handleMessage:"+ex+","+  Utils.getStackTrace(ex));
                }finally{
                    mInit = false;
                }

        }


        /**
         * Builds and starts connectable, low-latency, high-power advertising under mLock, stopping
         * any running advertiser first. Returns true once startAdvertising has been called; a
         * later start failure only reaches onStartFailure, which logs it. Returns false when no
         * advertiser is available or anything throws. Either way the finally releases the lock.
         */
        private boolean startAdvertising() {

            try {

                    mLock.lock();

                    AppLog.debug(TAG + "startAdvertising+ mAdvertiser=" +
                                         mAdvertiser+","+ Thread.currentThread().getId());
                    // A running advertiser is stopped first, so at most one advertiser from this
                    // handler is active.
                    if (mAdvertiser != null) {
                        AppLog.warn(TAG + "startAdvertising() (mAdvertiser is not null, do endAdvertising() first)");
                        stopAdvertising();
                    }

                mAdvertiseSettings = new AdvertiseSettings.Builder()
                                .setAdvertiseMode(
                                                AdvertiseSettings.
                                                                ADVERTISE_MODE_LOW_LATENCY)
                                .setTxPowerLevel(AdvertiseSettings.
                                                                ADVERTISE_TX_POWER_HIGH)
                                .setConnectable(true)
                                .build();

                // Manufacturer data under id 0x96: 0x00 followed by the bytes of the last and
                // second-to-last MAC parts. Example: "AA:BB:CC:DD:EE:FF" gives {0x00, 0xFF, 0xEE}.
                // An empty or null MAC leaves only {0x00}.
                String scootermac = mScooterMac;
                byte[] dtobyte2 = null;
                byte[] dtobyte = null;
                if (scootermac!=null) {
                    String[] strarr = scootermac.split(":");
                    int len = strarr != null ? strarr.length:0;
                    if ((strarr != null) && (len >= 2)) {
                        dtobyte = hexStringToByteArray(strarr[len - 1]);
                        dtobyte2 = hexStringToByteArray(strarr[len - 2]);
                    }
                }

                // manufacturer data carries the last two bytes of the scooter MAC
                if ((dtobyte!=null)&&(dtobyte2!=null)) {
                        AppLog.debugTagged("BLEThd ","AdvData:"+mScooterMac+","+
                                                          ((int) dtobyte[0] & 0xFF) + "," +
                                                          ((int) dtobyte2[0] & 0xFF));
                        mAdvertiseData = new AdvertiseData.Builder()
                                        .addManufacturerData(0x96, new byte[]{
                                                        (byte) 0x00,
                                                        dtobyte[0],
                                                        dtobyte2[0]})
                                        .build();

                }else{
                    AppLog.debugTagged("BLEThd ", "AdvData:0" + mScooterMac + "," + dtobyte + "," + dtobyte2);
                    mAdvertiseData = new AdvertiseData.Builder()
                                    .addManufacturerData(0x96, new byte[]{
                                                    (byte) 0x00})
                                    .build();
                }

                    // Start failures are only logged here; nothing retries or clears mAdvertiser.
                    mAdvertiseCallback = new AdvertiseCallback() {

                        @Override
                        public void onStartFailure(int errorCode) {
                            super.onStartFailure(errorCode);
                            AppLog.error(TAG+ "Advertising Fail: " + errorCode +" tid="+Thread.currentThread().getId());
                            switch (errorCode) {
                                case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED:
                                    AppLog.error(TAG + "App was already advertising");
                                    break;
                                case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
                                case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:

                                    break;
                                case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
                                    break;
                                case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                                    break;
                                default:
                                    AppLog.error(TAG+ "Unhandled error: " + errorCode);
                            }
                        }

                        @Override
                        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                            super.onStartSuccess(settingsInEffect);
                        }
                    };
                    // With feature 101 the service UUID goes in a scan response; a null
                    // mServiceUUIDStr (no server built yet) throws here, and the method returns
                    // false.
                    if (AppConfig.getInstance().isFeature101Enabled()){

                        mOnClientConnected = new AdvertiseData.Builder()

                                        .addServiceUuid(ParcelUuid.fromString(mServiceUUIDStr))

                                        .build();
                    }else{
                        mOnClientConnected = null;
                    }
                    // getBluetoothLeAdvertiser returns null when Bluetooth is off or the adapter
                    // cannot advertise.
                    mAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
                    if (mAdvertiser == null) {
                        AppLog.error(TAG + "mAdvertiser is null");
                        return false;
                    }

                    // The scan response is passed only with feature 101 on.
                    if (AppConfig.getInstance().isFeature101Enabled()){
                        mAdvertiser.
                                        startAdvertising(mAdvertiseSettings, mAdvertiseData,
                                                         mOnClientConnected,
                                                         mAdvertiseCallback);
                    }else{
                        mAdvertiser.
                                        startAdvertising(mAdvertiseSettings, mAdvertiseData,
                                                         mAdvertiseCallback);
                    }
                    AppLog.debug(TAG + "startAdvertising-"+
                                         " svrid="+mServiceUUIDStr+", scooter="+mScooterMac+", phone="+mPhoneBTMac+", response="+mOnClientConnected
                                         );
                    return true;
                }catch(Exception ex2) {
                    AppLog.error(TAG + "startAdvertising:," +
                                         Utils.getStackTrace(ex2));
                }finally {
                    mLock.unlock();
                }
                return false;


        }

        /**
         * Derives the device key for the default scooter and stores it through setSecurityKey. It
         * needs a default scooter with an id and a valid token, and otherwise returns false. With
         * a change-key result of 0, the scooter's encrypted key is decrypted with the per-scooter
         * key and an IV from the access token; otherwise generateDeviceKey decrypts the stored
         * changed key. A null key or an exception leaves the old key in place, yet still returns
         * true, and MSG_INIT ignores the result.
         */
        private boolean initSecurity() {
                // 從enCryptedKey轉換為device key，供後續解密
                ScooterData sd = AppConfig.getInstance().getDefScooter();
                if ( (sd == null) || (sd.getId()==null) ){
                    AppLog.error(TAG+"init sd null "+sd);
                    return false;
                }

                OAuth2TokenData od = Utils.getValidTokenOrLogout(null);
                if ( od == null ){
                    AppLog.error(TAG+"init:skip (getValidTokenOrDoLogout() is null)");
                    return false;
                }

                AppLog.debug(TAG+"init scid="+sd.getId()+", plate="+sd.getPlate()+", isOnlyBle="+AppConfig.getInstance().isFeature101Enabled());
                String enKey = null;
                try {
                    byte[] deviceKey = null;

                    if (AppConfig.getInstance().getChangeKeyResult(sd.getId())==0){
                        enKey = sd.getEncryptedKey();
                        if ( enKey == null || enKey.length() <= 0) {
                            AppLog.warn(TAG + "init encrypted null " + enKey);
                            return false;
                        }
                        deviceKey = SecurityKeyHelper.decryptSecurityKey(enKey,
                                                                SecurityKeyHelper.getScooterKey(sd.getId()),
                                                                SecurityKeyHelper.getIvx(od.getAccessTokenData()));

                    }else{
                        deviceKey = ScooterBleThread.generateDeviceKey(od.getAccessTokenData());
                    }

                    if (deviceKey != null) {
                        ScooterBleThread.this.
                                        setSecurityKey(deviceKey);

                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                return true;
        }

        /**
         * Copy of one read callback's arguments, carried from the callback thread to the looper.
         */
        private class ReadRequest {
            BluetoothDevice device;
            int requestId;
            int offset;
            BluetoothGattCharacteristic characteristic;

            public ReadRequest(BluetoothDevice remoteDevice,
                               int readRequestId,
                               int readOffset,
                               BluetoothGattCharacteristic
                                               readCharacteristic ){
                device = remoteDevice;
                requestId = readRequestId;
                offset = readOffset;
                characteristic=readCharacteristic;

            }
        }
        /**
         * Copy of one connection callback's arguments, for handleConnectionChange.
         */
        private class ConnectionChange {
            BluetoothDevice device;
            int status;
            int newState;

            public ConnectionChange(
                            BluetoothDevice remoteDevice,
                            int gattStatus,
                            int connectionState ){
                device = remoteDevice;
                status = gattStatus;
                newState=connectionState;

            }
        }

        /**
         * Keeps only the device and the reassembled packet; the other arguments are accepted and
         * dropped.
         */
        private class WriteRequest {
            BluetoothDevice device;
            byte[] value;

            public WriteRequest(BluetoothDevice remoteDevice,
                                int requestId,
                                BluetoothGattCharacteristic characteristic,
                                boolean preparedWrite,
                                boolean responseNeeded, int offset,
                                byte[] packet ){

                device = remoteDevice;
                value=packet;

            }
        }

        /**
         * The address is looked up again on Android 6 (M) and later, or when the given address is
         * null or 02:00:00:00:00:00. The reflection result is used if it has six parts, else the
         * Settings.Secure "bluetooth_address" value, which may be null. Below M with any other
         * address, the input is returned unchanged.
         */
        private String getBtAddress(ScooterBTService context, String bluetoothMacAddress) {
            int sdk = Build.VERSION.SDK_INT;

            if ((bluetoothMacAddress == null || bluetoothMacAddress.equals("02:00:00:00:00:00")) ||(sdk >=Build.VERSION_CODES.M )) {

                // first try: the bluetoothManagerService via reflection
                bluetoothMacAddress = null;
                String macByReflection = getBtAddressViaReflection();
                if (macByReflection != null) {
                    String [] arrMac = macByReflection.split(":");
                    // A reflection result without six parts is ignored.
                    if ( arrMac.length == 6 ){
                        AppLog.debug(TAG+"getBtAddress from reflection:"+macByReflection);
                        bluetoothMacAddress = macByReflection;
                    }
                }

                // Read every time for the log line, but used only when reflection gave nothing
                // usable.
                String macBySetting = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
                AppLog.debug(TAG + "getBtAddress from Settings:"+ macBySetting+", sdk="+sdk);



                // if reflection didn't work, fall back to the Settings value
                if (bluetoothMacAddress == null) {
                    bluetoothMacAddress = macBySetting;
                }
            }

            return bluetoothMacAddress;
        }


    }// end of handler

    /**
     * true when there is no handler or no accepted device; reads the set from the caller's thread.
     */
    public boolean isNoDeviceConnected(){

        return !(handler != null && handler.getConnectedCount() > 0);
    }

    public boolean isAdvertising(){
        if (handler == null)return false;
        return handler.isAdvertising();
    }

    public boolean isInitializing(){
        if (handler != null) return handler.isInitializing();

        return false;

    }

    /**
     * Queues MSG_REQUEST_COMMAND_2, which sends status command 2 twice; nothing happens without a
     * handler.
     */
    public void openTrunk() {
        if (handler != null){
                handler.sendEmptyMessage(MSG_REQUEST_COMMAND_2);
            }
    }

    /**
     * The restart goes through the looper: MSG_START_ADVERTISING stops the current advertiser,
     * then starts a new one.
     */
    public void restartAdvertising(){
        if(handler==null){
            AppLog.debug("reStartAdvertise skip (mHandler is null)");
            return;
        }

        handler.sendEmptyMessage(MSG_START_ADVERTISING);

    }

    /**
     * mDisConnecting is set here on the caller's thread, not in the message. A sendBleData already
     * blocking the looper then stops at its next check instead of running on until MSG_SHUTDOWN
     * gets its turn.
     */
    public void shutdown() {
        if (handler != null) {
            handler.mDisConnecting = true;
            handler.sendEmptyMessage(MSG_SHUTDOWN);
        }
    }

    /**
     * Queues MSG_INIT, the full start-up: security key, GATT server, then advertising.
     */
    public void startAdvertise() {
        if (handler != null) {

            handler.sendEmptyMessage(MSG_INIT);

        }
    }

    /**
     * Cancels both the pending status poll and its pending timeout.
     */
    protected void removeScooterStatusCheck(){

        if (handler!=null) {
            handler.removeMessages(MSG_CHECK_GET_SCOOTER_STATUS);
            handler.removeMessages(MSG_CHECK_GET_SCOOTER_STATUS_TIMEOUT);

        }else{
            AppLog.warn("removeGetScooterStatusCheck: mHandler is null");
        }
    }

    /**
     * Posted to the looper, so it runs there rather than on the caller's thread.
     */
    public void requestScooterStatus(){

        // Without a handler the request is only logged.
        if (handler==null){
               AppLog.error(TAG+"getScooterStatus handler is null:");
        }else

            handler.post(new Runnable() {
                @Override
                public void run() {handler.notifyScooterStatus();
                }
            });

    }

    /**
     * Unlike requestScooterStatus, this runs notifySecurityBoostState directly on the caller's
     * thread, so it can overlap a send running on the looper.
     */
    public void requestSecurityBoostState(){

        if (handler==null){
               AppLog.error(TAG+"getScooterStatus handler is null:");
        }else

            handler.notifySecurityBoostState();

    }

}
