/*
 * Runs one charger policy-renewal session against the scooter ECU, using a private handler thread
 * for its timers and its blocking web calls. A caller creates it with the service and a callback,
 * may call prepare to arm the overall limit, and then calls renewPolicy. Each ECU reply is then
 * handed to the matching parse method. Those methods move the session forward through the shared
 * renewPolicy flag, exchangeData and pendingResult, and they report progress to the callback by
 * stage number. release stops the timers and quits the looper. The service is held through a
 * WeakReference and looked up at each use.
 */
package com.galmetia.smartclient.btservice;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import app.log.AppLog;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.VerifyOnboardChargerOutData;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

/**
 * Runs the on-board charger policy renewal on its own looper. renewPolicy requests exchange data,
 * and parseExchangeData assembles it and then asks for the random number and encrypted data. The
 * download message verifies these with the web API, then the validation and the new policy go to
 * the ECU. A successful token download ends with unpairScooter. onObcStateFail stages are -1
 * overall timeout, 1 exchange data, 2 disconnect after exchange data, 3 web verification, 4
 * validation or a disconnect before it, and 5 token download or a disconnect before the policy
 * send.
 */
public class OnBoardChargerThread extends HandlerThread
{

    /**
     * Exchange data is re-requested while retryCount is at most 6, so up to seven re-requests
     * follow the first request before stage 1 fails.
     */
    private static final int MAX_RETRY_COUNT = 6;
    /**
     * 20 s wait for the next exchange-data packet. Every packet restarts this wait through
     * refreshExchangeTimeout.
     */
    private static final long PACKET_TIMEOUT = 20000;
    /**
     * 3 min overall limit, armed only by prepare.
     */
    private static final long POLICY_RENEW_TIMEOUT = 180000;
    private static final int MSG_QUIT = 1001;
    private static final int MSG_DOWNLOAD_NEW_POLICY = 1002;
    private static final int MSG_POLICY_TIMEOUT = 1003;
    private static final int MSG_DOWNLOAD_NEW_POLICY_ACK = 1004;
    private static final int MSG_GET_EXCHANGE_DATA_TIME_OUT_CHECK = 1005;

    /**
     * Stays null when the constructor gets no looper. In that case callback also stays null.
     */
    private ObcHandler handler;
    private WeakReference<ScooterBTService> serviceRef;
    /**
     * The verification result kept from the web step. Later steps read three things from it:
     * EncryptedNumB for validation, EncryptedData for the policy and ChargingId for the unpair
     * call.
     */
    protected WebResult<VerifyOnboardChargerOutData> pendingResult;
    /**
     * 0 means idle or released, 1 means a renewal is in progress, and 2 means the token download
     * succeeded. The parse methods move the session forward only while it is 1.
     */
    protected int renewPolicy = 0;
    /**
     * Replaced by renewPolicy, so each renewal collects its packets into a fresh buffer with
     * retryCount 0.
     */
    private ExchangeData exchangeData = new ExchangeData();
    private ObcCallback callback;
    // time of the previous battery optimization check
    private long lastCheckTime = 0;

    protected void sendNewPolicyToEcu(byte[] policy){
        // If the service has been collected, this only logs and the callback hears nothing.
        // sendChargerValidationToEcu below behaves the same way.
        ScooterBTService svr = serviceRef.get();
        if(svr == null){
            AppLog.error("OnbThd btSendNewPolicyToEcu() skip (service is null)");
            return;
        }
        svr.sendNewPolicyToEcu(policy);
    }

    protected void sendChargerValidationToEcu(byte[] validateData) {
        ScooterBTService bt = serviceRef.get();
        if(bt == null){
            AppLog.error("OnbThd btSendChargerValidationToEcu() skip (service null)");
            return;
        }
        bt.sendChargerValidationToEcu(validateData);
    }

    /**
     * Handles every message on the charger thread's looper, so the web calls made here block only
     * this thread. An exception in any case is logged and the message is dropped, with no
     * callback.
     */
    protected class ObcHandler extends Handler {
        public ObcHandler(Looper looper) {
            super(looper);
        }
        public void handleMessage(Message msg) {
            try {
                long curThreadId = Thread.currentThread().getId();
                switch (msg.what) {
                    case MSG_QUIT:
                        quit();
                        break;
                    case MSG_DOWNLOAD_NEW_POLICY: {
                        // msg.obj is the ECU reply passed on by parseRandomNumberRes. Its first 96
                        // bytes become three 32-byte fields. A shorter reply throws, and the outer
                        // catch only logs it.
                        byte[] data = (byte[]) msg.obj;
                        byte[] b32Num = new byte[32];
                        byte[] encrytedNumA = new byte[32];
                        byte[] encrytedDataA = new byte[32];
                        System.arraycopy(data, 0, b32Num, 0, 32);
                        System.arraycopy(data, 32, encrytedNumA, 0, 32);
                        System.arraycopy(data, 64, encrytedDataA, 0, 32);
                        // The web verification runs synchronously here, so this thread waits for
                        // the reply.
                        WebApiClient webApi = ((App) AppConfig.getInstance().getContext()).getWebApi();
                        OAuth2TokenData oAuth2TokenData = Utils.getValidToken();
                        // Having no valid token is reported as stage 3 with code 4.
                        if (oAuth2TokenData == null) {
                            if (callback != null)
                                callback.onObcStateFail(3, 4);
                            break;
                        }
                        ScooterData scooterData = AppConfig.getInstance().getDefScooter();
                        // The default scooter's id and the assembled exchange data are sent along
                        // with the three 32-byte fields.
                        WebResult<VerifyOnboardChargerOutData> res = webApi.verifyOnboardCharger(oAuth2TokenData.getAccessTokenData()
                                ,scooterData.getId(),b32Num,encrytedNumA,encrytedDataA,exchangeData.data);
                        // This reads as "an error object is present". Only a nonzero code fails
                        // stage 3. An error with code 0 falls through to the data check.
                        if((res == null || res.getError() == null) == false) {
                            int errCode = res.getError().getCode();
                            if (errCode != 0) {
                                AppLog.debug("OnbThd obc#MSG_DOWNLOAD_NEW_POLICY- skip (verifyOnBoardCharger Code != CODE_OKAY)"
                                        + " tid=" + curThreadId + ", code=" + errCode
                                        + ", renew_policy=" + renewPolicy + ", cbk=" + String.valueOf(callback));
                                if (callback != null)
                                    callback.onObcStateFail(3, errCode);
                                break;
                            }
                        }
                        // This reads as "result data is present". The result is saved in
                        // pendingResult before the link check, so later steps can use it.
                        if((res == null || res.getData() == null) == false) {
                            pendingResult = res;
                            // A link that has dropped since the exchange is reported as stage 4,
                            // and nothing is sent to the ECU.
                            if (serviceRef.get() != null && serviceRef.get().isDisconnected()) {
                                if (callback != null)
                                    callback.onObcStateFail(4, 0);
                                else
                                    AppLog.debug("OnbThd obc#MSG_DOWNLOAD_NEW_POLICY-skip(no mCallback)" + curThreadId);
                                break;
                            }
                            // The ECU answers through parseChargerValidationRes, which then sends
                            // the policy from pendingResult.
                            sendChargerValidationToEcu(pendingResult.getData().EncryptedNumB);
                            break;
                        }
                        // Reached when res or its data is null, and reported as stage 3 with code
                        // 0.
                        AppLog.debug("OnbThd obc#MSG_DOWNLOAD_NEW_POLICY- skip (verifyOnBoardCharger res is null)"
                                + " tid=" + curThreadId + ", renew_policy=" + renewPolicy + ", res=" + res
                                + ", cbk=" + String.valueOf(callback));
                        if (callback != null)
                            callback.onObcStateFail(3, 0);
                        break;
                    }
                    case MSG_POLICY_TIMEOUT: {
                        // Only reports stage -1. This case changes no state and cancels no other
                        // message.
                        if(callback != null)
                            callback.onObcStateFail(-1, 0);
                        break;
                    }
                    case MSG_GET_EXCHANGE_DATA_TIME_OUT_CHECK:
                        // A missing buffer is recreated and the request restarted without counting
                        // a retry.
                        if (exchangeData == null) {
                            AppLog.warn("OnbThd obc#MSG_GET_EXCHANGE_DATA_TIME_OUT_CHECK+  tid=" + curThreadId
                                + ",(request Exchange data again (mExchangeData is null), " + renewPolicy + "," + String.valueOf(callback));
                            exchangeData = new ExchangeData();
                            serviceRef.get().requestExchangeData();
                            sendEmptyMessageDelayed(MSG_GET_EXCHANGE_DATA_TIME_OUT_CHECK, PACKET_TIMEOUT);
                            break;
                        }
                        // Incomplete data is re-requested while retries remain. For example, at
                        // retryCount 6 the check passes and retryCount becomes 7. At the next
                        // timeout the check fails and stage 1 is reported. Completed data never
                        // reaches this point, because parseExchangeData removes this message once
                        // state is 1.
                        if (exchangeData.state == 0 && exchangeData.retryCount <= MAX_RETRY_COUNT) {
                            exchangeData.retryCount++;
                            serviceRef.get().requestExchangeData();
                            sendEmptyMessageDelayed(MSG_GET_EXCHANGE_DATA_TIME_OUT_CHECK, PACKET_TIMEOUT);
                            break;
                        }
                        if(callback != null)
                            callback.onObcStateFail(1, 0);
                        break;
                    case MSG_DOWNLOAD_NEW_POLICY_ACK: {
                        // Queued by parseChargerTokenDownloadRes after the ECU accepts the policy.
                        // It needs the saved verification result and a valid token, and it skips
                        // silently if either is missing.
                        if (pendingResult == null) {
                            AppLog.error("OnbThd obc#MSG_DOWNLOAD_NEW_POLICY_ACK:skip (mRes is null)");
                            break;
                        }
                        if (pendingResult.getData() == null) {
                            AppLog.error("OnbThd obc#MSG_DOWNLOAD_NEW_POLICY_ACK:skip (mRes.result() is null)");
                            break;
                        }
                        OAuth2TokenData oAuth2TokenData = Utils.getValidToken();
                        if (oAuth2TokenData == null) {
                            AppLog.error("OnbThd obc#MSG_DOWNLOAD_NEW_POLICY_ACK:skip oAuth2TokenData is null");
                            break;
                        }
                        WebApiClient webApi = ((App)AppConfig.getInstance().getContext()).getWebApi();
                        // Ends the web side of the session using the charging id from the
                        // verification. Stage 6 is reported once the call returns.
                        webApi.unpairScooter(oAuth2TokenData.getAccessTokenData(), pendingResult.getData().ChargingId);
                        if (callback != null)
                            callback.onObcStateSuccess(6);
                        break;
                    }
                }
            } catch (Exception e) {
                AppLog.error("OnbThdObcHandler:handleMessage:" + e + "," + Utils.getStackTrace(e));
            }
        }//handleMessage
    }//class ObcHandler

    /**
     * Success stages are 4 (validation accepted), 5 (token download accepted) and 6 (web unpair
     * done).
     */
    public interface ObcCallback {
        void onObcStateFail(int state, int errCode);
        void onObcStateSuccess(int state);
    }
    public OnBoardChargerThread(ScooterBTService svr, ObcCallback callback)
    {
        // start runs before getLooper, and getLooper waits until the new thread has prepared its
        // looper. It returns null only if the thread is no longer alive.
        super("OnBoardChargerHandlerThread");
        serviceRef = new WeakReference<>(svr);
        start();
        Looper looper = this.getLooper();
        if (looper == null) {
            AppLog.error("OnbThd obc#OnBoardChargerHandlerThread() skip, (looper is null)");
            return;
        }
        handler = new OnBoardChargerThread.ObcHandler(looper);
        this.callback = callback;
    }//OnBoardChargerThread()

    // While the app is in background, asks for the battery optimization dialog
    // when data keeps arriving at least 20 s apart and the app is still optimized.
    private void checkBackgroundBatteryOptimization(){
        // requires Android M or later
        int sdkLevel = Build.VERSION.SDK_INT;
        if (sdkLevel < Build.VERSION_CODES.M) {
            AppLog.debug("OnbThd checkBackgroundBatteryOptimization:skip (SDK < M>)" + sdkLevel);
            return;
        }
        AppConfig appConfig = AppConfig.getInstance();
        if(appConfig.isResumeState()) {
            AppLog.debug("OnbThd checkBackgroundBatteryOptimization:skip (resume is true)");
            return;
        }
        long cur = System.currentTimeMillis();
        // The first call only records the time. Each later call compares against the previous call
        // and then moves the mark. For example, calls at 0 s and 25 s reach the power check at 25
        // s, while calls at 0 s and 10 s do not.
        if(lastCheckTime == 0) {
            lastCheckTime = cur;
            AppLog.debug("OnbThd checkBackgroundBatteryOptimization:skip (preParse time is 0)");
            return;
        }
        long dif = (cur - lastCheckTime);
        lastCheckTime = cur;
        if(dif < 20000){
            AppLog.debug("OnbThd checkBackgroundBatteryOptimization:skip (dif < 20s)" +dif+","+cur);
            return;
        }
        ScooterBTService svr = serviceRef.get();
        if(svr == null){
            AppLog.debug("OnbThd checkBackgroundBatteryOptimization:skip (svr is null)");
            return;
        }
        PowerManager localPowerManager = (PowerManager) svr.getSystemService(Context.POWER_SERVICE);
        if (localPowerManager == null) {
            AppLog.debug("OnbThd checkBackgroundBatteryOptimization:skip (pm is null)");
            return;
        }
        // Apps already exempt from battery optimization need no prompt, so the flag is set only
        // when the app is still optimized.
        if (localPowerManager.isIgnoringBatteryOptimizations(svr.getPackageName())) {
            AppLog.debug("OnbThd checkBackgroundBatteryOptimization:skip (optmz is false)");
            return;
        }
        appConfig.setShowIgnoreBatteryOptimizationDialog(true);
    }//checkBackgroundBatteryOptimization

    public boolean parseExchangeData(byte data[]){
        // Returns false only for null data or a collected service. A packet that parseData rejects
        // still returns true. The one-pass loop exists so that break can leave early and still
        // return true.
        if(data == null){
            AppLog.error("OnbThd obc#parseExchangeData() skip (data is null)");
            return false;
        }
        for (int i = 0; i < 1; i++) {
            exchangeData.parseData(data);
            // The battery check and timeout refresh run even when parseData rejects the packet.
            checkBackgroundBatteryOptimization();

            refreshExchangeTimeout();
            // Complete data cancels the retry timer. The follow-up request goes out only during a
            // renewal, and a dropped link reports stage 2 instead.
            if (exchangeData.state == 1) {
                handler.removeMessages(MSG_GET_EXCHANGE_DATA_TIME_OUT_CHECK);
                if (renewPolicy == 1) {
                    ScooterBTService service = serviceRef.get();
                    if(service == null){
                        AppLog.error("OnbThd obc#parseExchangeData() skip (svr is null)");
                        return false;
                    }
                    if (service.isDisconnected()) {
                        if(callback != null)
                            callback.onObcStateFail(2, 0);
                        break;
                    }
                    service.requestRandomNumberAndEncryptedData();
                }
            }
        }
        return true;
    }

    public void parseRandomNumberRes(byte data[]){
        // Replies that arrive outside a renewal are dropped. During a renewal the reply is queued,
        // so the web verification runs on the charger thread instead of the caller's.
        if(data == null){
            AppLog.error("OnbThd obc#parseRandomNumberAndEncryptedData() skip (data is null)");
            return ;
        }
        if (renewPolicy == 1) {
            Message msg = new Message();
            msg.what = MSG_DOWNLOAD_NEW_POLICY;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }

    public void parseChargerValidationRes(byte[] data){
        for(int i=0 ; i<1 ; i++){
            // data must hold at least one byte, and its first byte is the ECU result, where 0
            // means accepted. Stage 4 success is reported even outside a renewal. The policy is
            // sent only while renewPolicy is 1, and that needs pendingResult from the verification
            // step.
            int code = data[0];
            if(code == 0){
                if(callback != null)
                    callback.onObcStateSuccess(4);
                if(renewPolicy == 1) {
                    // A link that dropped after validation is reported as stage 5, and the policy
                    // is not sent.
                    if (serviceRef.get() != null && serviceRef.get().isDisconnected()) {
                        if (callback != null)
                            callback.onObcStateFail(5, 0);
                        break;
                    }
                    sendNewPolicyToEcu(pendingResult.getData().EncryptedData);
                }
            }
            else {
                AppLog.debug("OnbThd obc#parseChargerValidationRes:fail:"+ code + ", renewPolicy" + renewPolicy + ", callbk=" + String.valueOf(callback));
                if(callback != null)
                    callback.onObcStateFail(4, 0);
            }
        }
    }

    public void parseChargerTokenDownloadRes(byte[] data, boolean[] master){
        for(int i=0 ; i < 1 ; i++){
            // data and master must each hold at least one element. A zero first byte means the ECU
            // accepted the token. master[0] is set only on success.
            int code = data[0];
            if(code == 0){
                AppLog.debug("OnbThd obc#parseChargerTokenDownloadRes:success:"+ code + ", callbk=" + String.valueOf(callback));
                if(callback != null) callback.onObcStateSuccess(5);
                master[0] = true;
                handler.sendEmptyMessage(MSG_DOWNLOAD_NEW_POLICY_ACK);
                // Moving to 2 stops the parse methods from sending anything further in this
                // session. The queued ack reads pendingResult, not this flag, so the order of
                // these two lines does not affect it.
                renewPolicy = 2;
            }
            else {
                AppLog.debug("OnbThd obc#parseChargerTokenDownloadRes:fail:"+ code + ", renewPolicy=" + renewPolicy + ", callbk=" + String.valueOf(callback));
                if(callback != null)
                    callback.onObcStateFail(5, 0);
            }
        }
    }

    public void renewPolicy(){
        // A collected service is only logged. A disconnected one is reported as stage 1 and leaves
        // renewPolicy unchanged.
        ScooterBTService svr = serviceRef.get();
        if(svr == null){
            AppLog.error("OnbThd obc#renewPolicy() skip (svr is null)");
            return ;
        }
        if (svr.isDisconnected()) {
            if(callback != null)
                callback.onObcStateFail(1, 0);
            return;
        }
        renewPolicy = 1;
        // A fresh buffer resets the retry count, and the first 20 s check is armed before the
        // request goes out.
        exchangeData = new ExchangeData();
        handler.sendEmptyMessageDelayed(MSG_GET_EXCHANGE_DATA_TIME_OUT_CHECK, PACKET_TIMEOUT);
        svr.requestExchangeData();
    }

    public void refreshExchangeTimeout(){
        // Called for every exchange packet, so the 20 s limit counts from the latest packet rather
        // than from the request.
        final int MSG = MSG_GET_EXCHANGE_DATA_TIME_OUT_CHECK;
        if(handler != null){
            handler.removeMessages(MSG);
            handler.sendEmptyMessageDelayed(MSG, PACKET_TIMEOUT);
        }
    }

    public void prepare(){
        // Separate from renewPolicy: without this call no overall timeout is ever reported.
        // Calling it twice queues two timeouts.
        if(handler != null)
            handler.sendEmptyMessageDelayed(MSG_POLICY_TIMEOUT, POLICY_RENEW_TIMEOUT);
    }

    public void release(){
        // With callback cleared first, any message that still runs reports nothing. MSG_QUIT is
        // queued behind messages that are already due, so those run before the looper quits.
        renewPolicy = 0;
        callback = null;
        if(handler != null) {
            handler.removeMessages(MSG_POLICY_TIMEOUT);
            handler.removeMessages(MSG_GET_EXCHANGE_DATA_TIME_OUT_CHECK);
            handler.sendEmptyMessage(MSG_QUIT);
        }
    }

    /**
     * Collects the packets of one exchange-data reply in order. state, curSeq and retryCount are
     * shared with the handler's timeout check.
     */
    public class ExchangeData {
        protected int state; // 1 once the last packet has been received, else 0
        protected byte[] data;
        protected int totalPackets;
        protected int curSeq;
        protected int retryCount;

        // packet layout: [2] total packets, [3] sequence number, payload from offset 6
        public boolean parseData(byte[] input) {
            try {
                if (input == null) {
                    AppLog.error("OnbThd obc#parseData() skip (data is null)");
                    return false;
                }
                // A packet needs at least one payload byte after the six header bytes.
                if (input.length <= 6) {
                    AppLog.error("OnbThd obc#parseData() skip (data is less than 6) len=" + input.length);
                    return false;
                }
                // Header bytes are read as signed Java bytes, so a value above 127 reads as
                // negative.
                int nextSeq = input[3];
                // Sequence 0 starts the reply again: the packet count is taken from byte 2 and
                // anything already buffered is discarded.
                if (nextSeq == 0x00) {
                    totalPackets = input[2];
                    curSeq = input[3];
                    int length = (input[5] << 8) + input[4];
                    data = null;
                } else {
                    // A later packet must follow the last accepted one exactly. A gap or a repeat
                    // is rejected and leaves the buffer unchanged.
                    if (nextSeq != (curSeq + 1)) {
                        AppLog.error("OnbThd obc#parseData() skip (data's sequence number is wong) next=" + nextSeq + ", cur=" + curSeq);
                        return false;
                    }
                    curSeq = nextSeq;
                }
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                if (data != null) {
                    os.write(data);
                }
                byte[] temp = new byte[input.length - 6];
                System.arraycopy(input, 6, temp, 0, temp.length);
                os.write(temp);
                data = os.toByteArray();
                // The reply is complete when the sequence reaches total minus one. For example,
                // with 3 packets, sequence 2 sets state 1. A sequence past the total is appended
                // first and then rejected.
                if (curSeq + 1 == totalPackets) {
                    state = 1;
                } else {
                    state = 0;
                    if (curSeq >= totalPackets) {
                        AppLog.error("OnbThd obc#parseData() skip (data's sequence number is wong) Cur=" + curSeq + ", total=" + totalPackets);
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                AppLog.error("OnbThd parseData:" + e + "," + Utils.getStackTrace(e));
            }
            return false;
        }
    }
}
