/*
 * Drives one key change between the phone, the web API and the scooter's ECU on a dedicated
 * HandlerThread; every failure or timeout ends in either a retry or a recorded failure. The public
 * entry points are called as ECU replies arrive, while timeouts and the server download run as
 * messages on this thread, and all of them share keyDevice, the two flags and retryCount without
 * locking. Outcomes are written to AppConfig under the default scooter id: result 1 plus the
 * device key on success, result 0 and a null key on failure or the 3002 timeout. retryCount is
 * shared by both timeouts and is reset only through setRetryCount.
 */
package com.galmetia.smartclient.btservice;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.log.AppLog;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.btservice.command.BtCommandSet;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.GetKeyExtOutData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Runs the key-change steps on its own looper. startChangeKey arms a 3003 timeout.
 * handleRandomNumber cancels it and posts 3001 with the reply. 3001 fetches the new key, arms 3002
 * and sends the key to the ECU. handlePhoneSecurityKey cancels 3002 and records the result.
 */
public class ChangeKeyThread extends HandlerThread {
    private ChangeKeyHandler handler;
    /**
     * Encrypted key returned by the server in step 3001, kept until the ECU confirms so
     * handlePhoneSecurityKey can store and decrypt it; stopChangeKey and prepareRetry clear it.
     */
    private byte[] keyDevice = null;
    /**
     * Shared retry budget: 3002 retries only while it is below 1, 3003 while it is at most 2, so a
     * retry taken by one timeout shrinks the other's budget.
     */
    private int retryCount = 0;
    /**
     * True from sending the check frame until the ECU answers or the state is reset.
     */
    private boolean waitingForReply = false;
    /**
     * Blocks a second startChangeKey until the run ends by reply, timeout, reset or exception.
     */
    private boolean keyChangeInProgress = false;
    /**
     * Held weakly so this thread does not keep the service alive; each use re-reads it and may get
     * null.
     */
    private WeakReference<ScooterBTService> serviceRef;

    /**
     * stopChangeKey() runs before the handler exists, so here it only clears the flags. getLooper()
     * returns null if the thread is not alive, which leaves handler null, and most entry points
     * then return early.
     */
    public ChangeKeyThread(ScooterBTService svr) {
        super("ChangeKeyHandlerThread");
        stopChangeKey();
        serviceRef = new WeakReference<>(svr);
        start();
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // handler is bound to this thread's queue.
        Looper looper = this.getLooper();
        if (looper == null) return;
        handler = new ChangeKeyHandler(looper);
    }

    /**
     * If the service has been collected the frame is dropped, and the 3002 timeout already queued
     * in step 3001 handles the missing reply.
     */
    private void sendKeyToEcu(byte[] key) {

        Message msg = buildKeyMessage(key);
        ScooterBTService service = serviceRef.get();
        if (service == null) {
            AppLog.error("ch_key doSetKeyBegin service null");
        } else {
            service.sendToEcu(msg);
        }
    }

    /**
     * key must hold at least 64 bytes or arraycopy throws, which in step 3001 lands in the
     * handler's catch. Bytes 3 to 5 stay zero, and the checksum covers bytes 0 to 69. Code -76 is
     * the same message code the check frame in startChangeKey uses.
     */
    private Message buildKeyMessage(byte[] key) {
        // header 0x90 0xB6, length 71, 64 key bytes from offset 6, checksum at the end
        byte[] cmd = new byte[71];
        cmd[0] = (byte) 0x90;
        cmd[1] = (byte) 0xB6;
        cmd[2] = (byte) 0x47;
        System.arraycopy(key, 0, cmd, 6, 64);
        cmd[70] = BtCommandSet.computeChecksum(cmd, 0, 70);
        Message msg = Message.obtain(null, -76);
        msg.getData().putParcelable("data", new ChargerPayload(cmd));
        return msg;
    }

    /**
     * Moves the ECU reply onto the handler thread so the network call in 3001 runs off the
     * caller's thread; the array itself is passed, not copied.
     */
    private void sendGetKeyExt(byte[] subdata) {
        if (handler == null || subdata == null) {
            AppLog.error("ch_key sendToGetKeyExt null:" +handler + "," + subdata);
            return;
        }
        Message msg = new Message();
        msg.what = 3001;
        msg.obj = subdata;
        handler.sendMessage(msg);
    }

    /**
     * Full shutdown: besides clearing state and every queued message, it quits the looper, after
     * which messages sent to the handler are no longer processed.
     */
    public void stopChangeKey() {
        try {
            waitingForReply = false;
            keyChangeInProgress = false;
            keyDevice = null;
            if (handler != null) {
                handler.removeMessages(3003);
                handler.removeMessages(3003);
                handler.removeCallbacksAndMessages(null);
                handler.getLooper().quit();
            }
        } catch (Exception ex) {
            AppLog.error("ch_key ChangeKeyHandlerThread:ex:"+ex + ","+Utils.getStackTrace(ex));
        }
    }

    /**
     * Called with the ECU's answer to the check frame. Cancelling 3003 first means a reply within
     * 6 s stops the timeout retry; an empty or null reply is not forwarded, so no step or timer
     * follows. Returns false on every path.
     */
    public boolean handleRandomNumber(byte[] subdata) {
        try {
            waitingForReply = false;
            handler.removeMessages(3003);
            AppConfig.getInstance().getDefScooter().getId();

            if (subdata != null && subdata.length > 0 && handler != null) {
                sendGetKeyExt( subdata);
            }
        } catch (Exception ex) {
            AppLog.error("ch_key docheckChangKeyEnd:ex:"+ex+ ","+Utils.getStackTrace(ex));
        }
        return false;
    }

    /**
     * Returns false only when the guard fails; once past it, true is returned even if sending
     * throws.
     */
    public boolean startChangeKey(Messenger mService) {
        try {
            if (mService == null || handler == null || true == keyChangeInProgress) {
                AppLog.error("ch_key docheckChangKey is null" + mService +"," +handler+","+keyChangeInProgress);
                return false;
            }
            keyChangeInProgress = true;
            // Example frame: 0x90 0xB5 0x08, four zero bytes, then at index 7 the checksum of the
            // first seven bytes.
            byte[] check = new byte[8];
            check[0] = (byte) 0x90;
            check[1] = (byte) 0xB5;
            check[2] = (byte) 0x08;
            for (int i = 3; i < 7; ++i) {
                check[i] = 0;
            }
            byte  chksum = BtCommandSet.computeChecksum(check, 0, check.length-1);
            check[check.length - 1] = chksum;

            Message msg = Message.obtain(null, -76);
            msg.getData().putParcelable("data", new ChargerPayload(check));
            mService.send(msg);
            // Armed only after send succeeds, and waitingForReply is set after it, so a failed
            // send leaves no timer and no waiting flag.
            handler.sendEmptyMessageDelayed(3003, 6000);
            waitingForReply = true;
        } catch (Exception ex) {
            AppLog.error("ch_key docheckChangKey:"+ex);
        }
        return true;
    }

    /**
     * keyChangeInProgress is cleared first, so even an empty reply frees startChangeKey; only a
     * non-empty reply cancels the 3002 timeout.
     */
    public void handlePhoneSecurityKey(byte[] subdata) {
        try {
            keyChangeInProgress = false;
            if (subdata != null && subdata.length > 0 && handler != null) {
                handler.removeMessages(3002);
                AppLog.debug("ch_key doSetKeyEnd:"+subdata[0]);
                // Status byte 0 means the ECU accepted the key; any other value is stored as a
                // failure. On success the server's device key is decrypted with the stored scooter
                // key and an IV derived from the current access token, and the clear key goes to
                // the service.
                if (subdata[0] == 0x00) {
                    UUID id = AppConfig.getInstance().getDefScooter().getId();
                    AppConfig.getInstance().setChangeKeyResult(id, 1);
                    AppConfig.getInstance().setChangeKeyDeviceKey(id, keyDevice);

                    byte[] ivx = SecurityKeyHelper.getIvx(AppConfig.getInstance().getOAuth2Token().getAccessTokenData());
                    byte [] phoneKey = SecurityKeyHelper.getScooterKey(id);
                    byte [] clearPhoneKey = SecurityKeyHelper.decryptData(keyDevice,phoneKey,ivx);
                    serviceRef.get().setSecurityKey(clearPhoneKey);
                    AnalyticsLogger.logBtPaired();
                } else {  // change key failed
                    UUID id = AppConfig.getInstance().getDefScooter().getId();
                    AppConfig.getInstance().setChangeKeyResult(id, 0);
                    AppConfig.getInstance().setChangeKeyDeviceKey(id, null);

                }
            } else {
                AppLog.error("ch_key doSetKeyEnd null:" + handler + "," + subdata);
            }

        } catch (Exception ex) {
            AppLog.error("ch_key doSetKeyEnd:excep:"+ex + ","+Utils.getStackTrace(ex));
        }
    }

    public boolean isActive() {
        return waitingForReply;
    }

    /**
     * Clears the run like stopChangeKey but leaves the looper running, so a later startChangeKey
     * can proceed. removeCallbacksAndMessages(null) drops every queued message and posted
     * runnable.
     */
    public void prepareRetry() {
        try {
            waitingForReply = false;
            keyChangeInProgress = false;
            keyDevice = null;
            if (handler != null) {
                handler.removeMessages(3001);
                handler.removeMessages(3002);
                handler.removeMessages(3003);
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ex) {
            AppLog.error("ch_key prePareRetry:ex:"+ex + ","+Utils.getStackTrace(ex));
        }
    }

    /**
     * The only way, in this class, to reset the retry budget shared by both timeouts.
     */
    public void setRetryCount(int i) {
        retryCount = i;
    }
    /**
     * Runs on the HandlerThread's looper, so steps 3001 to 3003 execute one at a time in queue
     * order.
     */
    protected class ChangeKeyHandler extends Handler {
        public ChangeKeyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
	                AppLog.debug("ch_key ChangeKeyHandler+"+msg.what);
                    ScooterBTService service = null;
                    UUID id = null;
                    switch (msg.what) {
                        // msg.obj must hold at least 64 bytes: the first 32 become ivx and the
                        // next 32 kscooter, both sent to the server. A missing token ends the step
                        // before 3002 is armed, so no retry follows.
                        case 3001: { // download the new key from the server
                            byte[] data = (byte[])msg.obj;
                            byte [] ivx = new byte[32];
                            byte [] kscooter = new byte[32];

                            System.arraycopy(data, 0, ivx, 0, 32);
                            System.arraycopy(data, 32, kscooter, 0, 32);

                            OAuth2TokenData oAuth2TokenData = Utils.getValidToken();
                            if (oAuth2TokenData == null) {
                                AppLog.error("ch_key  ChangeKeyHandler-APP_GETKEYEXT(downloaded) oAuth2TokenData is null");
                                break;
                            }

                            WebApiClient webApiClient = ((App) AppConfig.getInstance().getContext()).getWebApi();
                            ScooterData sd = AppConfig.getInstance().getDefScooter();
                            WebResult<GetKeyExtOutData> keyData = webApiClient.getKeyExt(oAuth2TokenData.getAccessTokenData(), sd.getId(), ivx, kscooter);
                            // Queued before the response is read, so if reading it or sending the
                            // frame throws, the timeout still fires after 6 s and drives a retry.
                            sendEmptyMessageDelayed(3002, 6000);
                            data = keyData.getData().KeyData;
                            keyDevice = keyData.getData().KeyDevice;
                            sendKeyToEcu(data);
                        }
                        break;
                        // Example from retryCount 0: it becomes 1, state is reset and the service
                        // retries. On the next 3002 the count is no longer below 1, so the service
                        // is asked for FOTA status and the failure time is stored, unless the
                        // stored fail value is already 1, which is left in place.
                        case 3002: { // change key timeout
                            id = AppConfig.getInstance().getDefScooter().getId();
                            AppConfig.getInstance().setChangeKeyResult(id, 0);  // message timeout,
                            AppConfig.getInstance().setChangeKeyDeviceKey(id, null);
                            keyChangeInProgress = false;

                            service = serviceRef.get();
                            if (retryCount < 1) {
                                retryCount++;
                                prepareRetry();
                                if (service != null) {
                                    AppLog.debug("ch_key retryChangeKey+"+retryCount);
                                    service.retryChangeKey();
                                }
                            } else {
                                if (service != null) {
                                    service.requestFotaStatus();
                                }
                                if (AppConfig.getInstance().getChangeKeyFail() == 1L) {
                                    AppLog.debug("ch_key no need show dialog+");
                                } else {
                                    AppConfig.getInstance().setChangeKeyFail(DateTime.now().getMillis());
                                }
                            }
                        }
                        break;
                        // Unlike 3002 it leaves the stored change-key result untouched. Retries
                        // are allowed while retryCount is 0, 1 or 2, three from a fresh count, and
                        // a 3002 retry uses one of them; after that only FOTA status is requested.
                        case 3003: { // check change key timeout
                            id = AppConfig.getInstance().getDefScooter().getId();
                            keyChangeInProgress = false;

                            service = serviceRef.get();
                            if (retryCount <= 2) {
                                retryCount++;
                                prepareRetry();
                                if (service != null) {
                                    AppLog.debug("ch_key retryChangeKey+"+retryCount);
                                    service.retryChangeKey();
                                }
                            } else {
                                if (service != null) {
                                    service.requestFotaStatus();
                                }
                            }

                        }
                        break;
                    }

            } catch (Exception ex) {
                // Any exception ends the run, but only a failed download step (3001) records the
                // failure time.
                keyChangeInProgress = false;
                if ((msg.what == 3001)) {
                    AppConfig.getInstance().setChangeKeyFail(DateTime.now().getMillis());
                }
                AppLog.error("ch_key ChangeKeyHandler:ex:"+ex + ","+Utils.getStackTrace(ex));
            }
        }
    }
}
