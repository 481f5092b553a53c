/*
 * Runs the PIN-setting exchange between the scooter's ECU over Bluetooth and a web service on its
 * own handler thread. startGetKey sends the opening frame to the ECU, and the ECU's replies come
 * back through handleKeyEnd, handleValidateResult and handleDownloadResult. The web calls run on
 * SecurityBoostHandler as messages 2000, 2001 and 2002. The order is: key request, a web call with
 * the returned signatures, the validate frame, the download frame, then a feedback call whose Id
 * is stored for a later retry if it fails. setPinCode, and setAuthInfo for type 1, must be called
 * before the key reply arrives, and stopSecurityBoost makes the later steps return early.
 */
package com.galmetia.smartclient.btservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.btservice.command.BtCommandSet;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GetSecurityBoostPinOutData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import java.lang.ref.WeakReference;
import java.util.UUID;

import app.log.AppLog;

public class SecurityBoostThread extends HandlerThread {
    /**
     * Progress is reported through onStatusChanged, with status 5 or 4 from the download reply and
     * the other three arguments 0. Failures are reported through onError with code 2, 4, 5 or 6.
     */
    public static interface SecurityBoostListener {
        public void onStatusChanged(int status, int remain, int current, int total);
        public void onError(int error);
    }

    /**
     * These are used only in the type 1 path when userAuthen is true, and authSecret is passed
     * through Utils.sha512 before being sent.
     */
    protected boolean userAuthen;
    protected String authCode;
    protected String authSecret;
    private String pinCode;
    /**
     * Held weakly, so this thread does not keep the service alive; each use reads it again, and
     * the enable, download and validate helpers stop with a log line when it is gone.
     */
    private WeakReference<ScooterBTService> serviceRef;
    /**
     * Holds the result of the message 2000 web call. The validate and download frames and the 2001
     * feedback call all read from it, so they depend on that call having returned data.
     */
    private GetSecurityBoostPinOutData securityBoostPinOut;
    private SecurityBoostHandler handler;
    private SecurityBoostListener listener;
    /**
     * Set only by stopSecurityBoost and never cleared; the reply handlers and message 2000 check
     * it and return before doing more.
     */
    private boolean stopped = false;
    /**
     * A value of 1 selects the plate or plain web call and error code 5; any other value selects
     * the V3 call, the pending feedback retry and error code 4.
     */
    private int type;

    /**
     * The thread is started inside the constructor. getLooper blocks until the looper exists and
     * returns null only if the thread is not alive; then handler stays null, and handleKeyEnd
     * refuses to queue work.
     */
    public SecurityBoostThread(ScooterBTService service, SecurityBoostListener listener, int type) {
        super("SecurityBoostHandlerThread");
        serviceRef = new WeakReference<>(service);
        this.listener = listener;
        this.type = type;

        start();
        Looper looper = getLooper();
        if (looper == null) {
            return;
        }

        handler = new SecurityBoostHandler(looper);
    }

    /**
     * Sends the same intent twice: once in-process through LocalBroadcastManager, and once
     * system-wide, where only receivers holding the named permission get it.
     */
    public static void sendStatusBroadcast(Context context, int status) {
        Intent intent = new Intent("com.galmetia.smartclient.securityboost.status");
        intent.putExtra("securityboost_status", status);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        context.sendBroadcast(intent, "com.galmetia.smartclient.wdg.permission");
    }

    /**
     * Asks the service for the current security boost state. It is called at the end of every
     * download reply branch and after a failed validate reply.
     */
    private void enablePinCode() {
        ScooterBTService service = serviceRef.get();
        if (service == null) {
            AppLog.error("SecuBost btPinCodeEnable service null");
            return;
        }
        service.requestSecurityBoostState();
    }

    /**
     * Sends the web result's EncryptedPinCode to the ECU; it runs only after the ECU accepted the
     * validate frame.
     */
    private void downloadPinCode(GetSecurityBoostPinOutData securityBoostPinOutData) {
        Message message = buildDownloadMessage(securityBoostPinOutData.EncryptedPinCode);
        ScooterBTService service = serviceRef.get();
        if (service == null) {
            AppLog.error("[Fota] btPinCodeDownload service null");
            return;
        }
        service.sendToEcu(message);
        AppLog.debug("SecuBost btPinCodeDownload()");
    }

    /**
     * Sends the web result's EncryptedNumB to the ECU as the validate frame; the reply is handled
     * in handleValidateResult.
     */
    private void validatePinCode(GetSecurityBoostPinOutData securityBoostPinOutData) {
        Message message = buildValidateMessage(securityBoostPinOutData.EncryptedNumB);
        ScooterBTService service = serviceRef.get();
        if (service == null) {
            AppLog.error("[Fota] btPinCodeValidate service null");
            return;
        }
        service.sendToEcu(message);
        AppLog.debug("SecuBost btPinCodeValidate()");
    }

    /**
     * Maps each character to its numeric value, so "4071" becomes {4, 0, 7, 1}. A character with
     * no numeric value gives -1, stored as 0xFF, and a null PIN throws.
     */
    private static byte[] digitsToBytes(String digits) {
        byte[] digitBytes = new byte[digits.length()];
        for (int i = 0; i < digits.length(); i++) {
            digitBytes[i] = (byte) Character.getNumericValue(digits.charAt(i));
        }
        return digitBytes;
    }

    /**
     * Builds a 39-byte frame: 2 header bytes, the frame length as 4 bytes from Utils.intToLeBytes,
     * 32 payload bytes, and a checksum byte.
     */
    private Message buildDownloadMessage(byte[] encryptedPinCode) {
        byte buf[] = new byte[39];
        int off = 0;
        buf[off] = (byte) 0x90; off++;     // header
        buf[off] = (byte) 0xC6; off++;     //command = 198
        System.arraycopy(Utils.intToLeBytes(buf.length), 0, buf, off, 4); off+=4;
        // Copies 39 - 6 - 1 = 32 bytes, so the source array must hold at least 32; a shorter one
        // makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(encryptedPinCode, 0, buf, off, buf.length - off - 1);
        AppLog.debug("SecuBost getPinCodeDownload:" + buf.length + "," + Utils.toHexString(buf));
        // The checksum covers bytes 0 to 37 and goes into the last byte, so it must be computed
        // after the payload is copied.
        buf[buf.length - 1] = BtCommandSet.computeChecksum(buf, 0, buf.length - 1);

        // The frame travels in the message bundle under "data" as a ChargerPayload, with -76 as
        // the what value the service receives.
        Message downloadMsg = Message.obtain(null, -76);
        Bundle bundle = downloadMsg.getData();
        ChargerPayload cpay = new ChargerPayload(buf);
        bundle.putParcelable("data", cpay);
        return downloadMsg;
    }

    /**
     * Uses the same frame layout as buildDownloadMessage, with command byte 0xC5 and EncryptedNumB
     * as the 32-byte payload.
     */
    private Message buildValidateMessage(byte[] encryptedNumBytes) {
        byte buf[] = new byte[39];
        int off = 0;
        buf[off] = (byte) 0x90; off++;     // header
        buf[off] = (byte) 0xC5; off++;     //command = 197
        System.arraycopy(Utils.intToLeBytes(buf.length), 0, buf, off, 4); off+=4;
        System.arraycopy(encryptedNumBytes, 0, buf, off, buf.length - off - 1);
        AppLog.debug("SecuBost getPinCodeValidation:" + buf.length + "," + Utils.toHexString(buf));
        buf[buf.length - 1] = BtCommandSet.computeChecksum(buf, 0, buf.length - 1);

        Message validateMsg = Message.obtain(null, -76);
        Bundle bundle = validateMsg.getData();
        ChargerPayload cpay = new ChargerPayload(buf);
        bundle.putParcelable("data", cpay);
        return validateMsg;
    }

    /**
     * Runs on this thread's looper, so the blocking web calls in messages 2000 to 2002 stay off
     * the caller's thread and run one at a time, in queue order.
     */
    protected class SecurityBoostHandler extends Handler {
        public SecurityBoostHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Both Exception and Error are caught, so a failure while handling one message is
            // logged instead of ending the handler thread.
            try {
                int command = msg.what;
                AppLog.debug("SecuBost handleMessage+" + msg.what+", type="+type+", userAuthen="+userAuthen);
                switch (command) {

                    case 2000: // CMD_WEB_SET_SECURITY_BOOST_PIN
                        // msg.obj is the key reply queued by handleKeyEnd and must be at least 64
                        // bytes. It is split into two 32-byte signatures: bytes 0 to 31 and bytes
                        // 32 to 63.
                        byte[] jwtSignatureBytes = (byte[]) msg.obj;
                        byte[] notifySignatureBytes1 = new byte[32];
                        byte[] notifySignatureBytes2 = new byte[32];
                        System.arraycopy(jwtSignatureBytes, 0, notifySignatureBytes1, 0, 32);
                        System.arraycopy(jwtSignatureBytes, 32, notifySignatureBytes2, 0, 32);
                        WebApiClient client = ((App) AppConfig.getInstance().getContext()).getWebApi();
                        WebResult<GetSecurityBoostPinOutData> webResult;

                        // Without a token this step reports the same error as missing web data.
                        OAuth2TokenData oAuth2TokenData = Utils.getValidToken();
                        if (oAuth2TokenData == null) {
                            AppLog.error("SecuBost  CMD_WEB_SET_SECURITY_BOOST_PIN: oAuth2TokenData is null");
                            listener.onError(2);
                            break;
                        }

                        ScooterData scooter = AppConfig.getInstance().getDefScooter();
                        // Type 1 with userAuthen adds authCode and the Utils.sha512 hash of
                        // authSecret; type 1 without it uses the plain call.
                        if(type == 1) {
                            if(userAuthen) {
                                webResult = client.getSecurityBoostPinWithPlate(oAuth2TokenData.getAccessTokenData(),
                                        scooter.getId(), digitsToBytes(pinCode), notifySignatureBytes1,
                                        notifySignatureBytes2, authCode, Utils.sha512(authSecret.getBytes()));
                            }else{
                                webResult = client.getSecurityBoostPin(oAuth2TokenData.getAccessTokenData(),
                                        scooter.getId(), digitsToBytes(pinCode), notifySignatureBytes1, notifySignatureBytes2);
                            }
                        }else{
                            webResult = client.getSecurityBoostPinV3(oAuth2TokenData.getAccessTokenData(),
                                    scooter.getId(), digitsToBytes(pinCode), notifySignatureBytes1, notifySignatureBytes2);

                            // A non-empty stored Id means an earlier 2001 feedback call failed, so
                            // a 2002 retry is queued. The retry runs only after this message
                            // finishes, since messages are handled one at a time.
                            String accountUid = AppConfig.getInstance().getSecurityBoostUpdateId();
                            AppLog.debug("SecuBost  CMD_WEB_SET_SECURITY_BOOST_PIN: uploadId:"+accountUid);
                            if(accountUid != null && accountUid.length() > 0){
                                // retry the pending feedback upload
                                handler.sendEmptyMessage(2002);
                            }
                        }
                        // Checked after the blocking web call, because stopSecurityBoost may have
                        // been called while it ran; no listener callback is made in that case.
                        if (stopped) {
                            AppLog.error("SecuBost  CMD_WEB_SET_SECURITY_BOOST_PIN: mStopSecurityBoost:" + stopped);
                            break;
                        }
                        // Error codes 9, 2 and 3 map to listener error 6 before the data is looked
                        // at. Any other error falls through to the null data check, which reports
                        // error 2.
                        securityBoostPinOut = webResult.getData();
                        ErrorData errorData = webResult.getError();
                        if(errorData != null) {
                            AppLog.debug("SecuBost  CMD_WEB_SET_SECURITY_BOOST_PIN:" + errorData.getCode());
                            if (errorData.getCode() == 9 ||
                                    errorData.getCode() == 2 ||
                                    errorData.getCode() == 3) {
                                listener.onError(6);
                                break;
                            }
                        }
                        if(securityBoostPinOut == null){
                            listener.onError(2);
                            break;
                        }
                        // The validate frame goes to the ECU here, and the sequence continues in
                        // handleValidateResult.
                        validatePinCode(securityBoostPinOut);
                        break;
                    case 2001: // CMD_WEB_FEEDBACK_SET_SECURITY_RES
                        // Reached after handleDownloadResult saw 0x01. It returns without a
                        // callback when the web result or its Id is missing.
                        if(securityBoostPinOut == null){
                            AppLog.error("SecuBost  CMD_WEB_FEEDBACK_SET_SECURITY_RES: SecurityBoostPinOutData is null");
                            return;
                        }
                        if(securityBoostPinOut.Id == null){
                            AppLog.error("SecuBost  CMD_WEB_FEEDBACK_SET_SECURITY_RES: Id is null");
                            return;
                        }
                        // On success the stored Id is cleared. On failure it is saved as a string,
                        // so the next V3 run of message 2000 queues a 2002 retry.
                        boolean success = enableSecurityBoostPin(securityBoostPinOut.Id);
                        if(true == success){
                            AppConfig.getInstance().setSecurityBoostUpdateId("");
                        }else{
                            AppConfig.getInstance().setSecurityBoostUpdateId(securityBoostPinOut.Id.toString());
                        }
                        break;

                    case 2002: // CMD_WEB_FEEDBACK_SET_SECURITY_RES_RETRY
                        // A null or empty stored Id means nothing is pending. A stored value that
                        // is not a UUID makes UUID.fromString throw, which the outer catch logs,
                        // and the value stays stored, as it does after a failed retry.
                        String uploadId = AppConfig.getInstance().getSecurityBoostUpdateId();
                        if(uploadId == null || uploadId.length() <= 0){
                            AppLog.error("SecuBost CMD_WEB_FEEDBACK_SET_SECURITY_RES_RETRY id is 0:" + uploadId);
                            return;
                        }
                        boolean retrySuccess = enableSecurityBoostPin(UUID.fromString(uploadId));
                        if(true == retrySuccess){
                            AppConfig.getInstance().setSecurityBoostUpdateId("");
                        }

                        break;
                }
            } catch (Exception ex) {
                AppLog.error("SecuBost :" + ex + "," + Utils.getStackTrace(ex));
            } catch (Error err) {
                AppLog.error("SecuBost :" + err + "," + Utils.getStackTrace(err));
            }
        }

        /**
         * Returns true only when the web call gave a result whose error code is 0; a missing token
         * or a null result gives false.
         */
        private boolean enableSecurityBoostPin(UUID id){
            OAuth2TokenData oAuth2TokenData = Utils.getValidToken();
            if (oAuth2TokenData == null) {
                AppLog.error("SecuBost  uploadRes: enableSecurityBoostPin oAuth2TokenData is null");
                return false;
            }

            ScooterData scooter = AppConfig.getInstance().getDefScooter();
            App app = ((App) AppConfig.getInstance().getContext());
            WebResult<?> tryTime = app.getWebApi().getSecurityBoostPinByOwner(oAuth2TokenData.getAccessTokenData(),
                    scooter.getId(), id);
            if(tryTime == null) {
                AppLog.error("SecuBost  uploadRes: enableSecurityBoostPin return null");
                return false;
            }
            int code = tryTime.getError().getCode();
            if(code != 0){
                AppLog.error("SecuBost  uploadRes: enableSecurityBoostPin error="+code);
                return false;
            }

            return true;
        }
    }

    /**
     * Handles the ECU reply to the download frame. Only result[0] is read, and an empty array
     * throws, which the catch logs.
     */
    public void handleDownloadResult(byte[] result){
        try{
            if (stopped) {
                AppLog.error("SecuBost  btPinCodeValidateRes: "+"btPinCodeDownloadRes:"+
                        stopped);
                return;
            }

            // 0x01 means the PIN is set: the flag is saved, status 5 is reported, and message 2001
            // is queued to report the Id to the web service.
            if(result[0] == (byte) 0x01) {
                AppLog.debug("SecuBost pincodeDownloadRes:" + result[0] + "(BT_PINCODE_UPDATED_OK)(setted pin_code OK)");
                AppConfig.getInstance().setSecurityBoostSetted(true);
                listener.onStatusChanged(5, 0, 0, 0);
                handler.sendEmptyMessage(2001);
                enablePinCode();
            }else if(result[0] == (byte) 0x02){
                AppLog.debug("SecuBost pincodeDownloadRes:" + result[0] + "(BT_PINCODE_CHECK_PASS)(validate user's pin_code OK, and scooter will disable pincode lock)");
                listener.onStatusChanged(4, 0, 0, 0);
                enablePinCode();
            }else{
                if(type == 1){
                    listener.onError(5);
                }else{
                    listener.onError(4);
                }
                AppLog.debug("SecuBost pincodeDownloadRes: 0x" + Utils.toHexString(result)+
                        "(DUE_TO_ECU_NOT_IN_UNLOC=0x14, DUE_TO_IN_WRONG_STEP=0x15, DUE_TO_INVALID_DATA_LENGTH=0x16, DUE_TO_INVALID_OPMODE=0x17, DUE_TO_PINCODE_NOT_MATCHING =0x18) "+type);
                enablePinCode();
            }
        }catch(Exception ex) {
            AppLog.error("SecuBost :" + ex + "," + Utils.getStackTrace(ex));
        }
    }

    /**
     * Handles the ECU reply to the validate frame. Only result[0] is read, and 0x00 moves on to
     * the download frame, using the same web result.
     */
    public void handleValidateResult(byte[] result){
        try {
            if (stopped) {
                AppLog.error("SecuBost  btPinCodeValidateRes: mStopSecurityBoost:" + stopped);
                return;
            }
            if(result[0] == (byte) 0x00) {
                AppLog.debug("SecuBost pincodeValidationRes:" + result[0] + "(BT_PINCODE_VALIDATE_OK)");
                downloadPinCode(securityBoostPinOut);
                if(type == 1) {
                }
            }else{
                AppLog.debug("SecuBost pincodeDownloadRes: 0x" + Utils.toHexString(result)+
                        "( DUE_TO_ECU_NOT_IN_UNLOCK = 0x10, DUE_TO_IN_WRONG_STEP = 0x12, DUE_TO_INVALID_DATA_LENGTH = 0x11, DUE_TO_DATA_NOT_MATCHING = 0x13");
                // Any non-zero first byte ends the sequence with the same type-based error codes
                // as a failed download, followed by a state request.
                if(type == 1){
                    listener.onError(5);
                }else{
                    listener.onError(4);
                }
                enablePinCode();
            }
        }catch(Exception ex) {
            AppLog.error("SecuBost :" + ex + "," + Utils.getStackTrace(ex));
        }
    }

    /**
     * Queues message 2000 with the key reply as obj, so the web call runs on the handler thread
     * rather than the caller's.
     */
    private void sendSetPinMessage(byte[] result){
        if(handler != null && result != null){
            final Message messageSendPinCode = new Message();
            messageSendPinCode.what = 2000;
            messageSendPinCode.obj = result;
            handler.sendMessage(messageSendPinCode);
        }else{
            AppLog.error("SecuBost sendToSetSecurityBoostPin:" + handler+","+result);
         }
    }

    /**
     * Returns true once the reply is queued. It returns false if stopped, if the reply is null or
     * empty, if handler is null, or if an exception occurs.
     */
    public boolean handleKeyEnd(byte[] result){
        try{
            if(stopped){
                AppLog.error("SecuBost  doGetKeyEnd: mStopSecurityBoost:" + stopped);
                return false;
            }

            if(result != null && result.length > 0 && handler != null){
                sendSetPinMessage(result);
                AppLog.debug("SecuBost doGetKeyEnd()");
            }else{
                AppLog.error("SecuBost null check:" + result + "," + handler);
                return false;
            }
        }catch(Exception ex) {
            AppLog.error("SecuBost " + ex + "," + Utils.getStackTrace(ex));
            return false;
        }
        return true;
    }

    /**
     * Sends the 7-byte key request frame and returns true once it is handed to the service; the
     * answer arrives through handleKeyEnd.
     */
    public boolean startGetKey() {
        try {
            if (listener == null) {
                AppLog.error("SecuBost null check:" + listener);
                return false;
            }

            // Bytes 3 to 5 stay zero, and the length is the single byte 7, unlike the 4-byte
            // length field of the validate and download frames.
            byte[] buf = new byte[7];
            buf[0] = (byte) 0x90; // header
            buf[1] = (byte) 0xC4; // header
            buf[2] = 7; //len
            // The checksum covers bytes 0 to 5 and goes into the last byte.
            buf[6] = BtCommandSet.computeChecksum(buf, 0, buf.length - 1);

            Message message = Message.obtain(null, -76);
            Bundle bundle = message.getData();
            ChargerPayload cpay = new ChargerPayload(buf);
            bundle.putParcelable("data", cpay);
            // If the service has been collected, get returns null and the next call throws; the
            // catch turns that into a false return.
            ScooterBTService btService = serviceRef.get();
            btService.sendToEcu(message);
            AppLog.debug("SecuBost doGetKeyStart()");
        }catch(Exception ex){
            AppLog.error("[Fota] doGetKeyStart:" + ex + "," + Utils.getStackTrace(ex));
            return false;
        }

        return true;
    }

    /**
     * Message 2000 converts this with digitsToBytes, so it must be set before the key reply
     * arrives.
     */
    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setAuthInfo(boolean userAuthen, String authCode, String authSecret) {
        this.userAuthen = userAuthen;
        this.authCode = authCode;
        this.authSecret = authSecret;
    }

    public static void startSecurityBoostTips(Context context){
        try {
            Intent intentSecurityBoostTips = new Intent(context, MainActivity.class);
            intentSecurityBoostTips.putExtra("switchPage", 15);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context.
            // SINGLE_TOP makes a MainActivity already on top receive the intent through
            // onNewIntent.
            intentSecurityBoostTips.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intentSecurityBoostTips);
        }catch(Exception ex) {
            AppLog.error("SecuBost  startSecurityBoostTips:" + ex + "," + Utils.getStackTrace(ex));
        }
    }

    /**
     * Works like startSecurityBoostTips but with switchPage 14; a failure to start the activity is
     * only logged.
     */
    public static void startValidatePage(Context context){
        try {
            Intent secirityBoostScooter = new Intent(context, MainActivity.class);
            secirityBoostScooter.putExtra("switchPage", 14);
            secirityBoostScooter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(secirityBoostScooter);
        }catch(Exception ex) {
            AppLog.error("SecuBost  startValidatePage:" + ex + "," + Utils.getStackTrace(ex));
        }
    }

    /**
     * Only sets the flag. The thread and its looper keep running, and a message in progress
     * continues until its next stopped check.
     */
    public void stopSecurityBoost(){
        stopped = true;
    }

}
