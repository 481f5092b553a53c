/*
 * Runs a background looper that decides, from a scooter status packet and a weather lookup,
 * whether to switch wet riding mode or ask the user. parseData reads the status and source bytes
 * and stores the result. Through checkUnlockStatus and checkSmartWetMethod it queues MSG_CHECK_WET
 * when the feature is enabled and method and source allow it. The handler then needs a token, the
 * enabled flag, network and a location before it queries current weather for the configured
 * provider. In auto option (1) the raining flag goes straight to doSmartStartEnable. In every-time
 * option (0) rain opens a confirm dialog in MainActivity and no rain turns the mode off. release
 * queues MSG_STOP, which quits the looper.
 */
package com.galmetia.smartclient.btservice;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.webapi.model.GetCurrentWeatherOutData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;

import java.lang.ref.WeakReference;

import app.log.AppLog;

/**
 * retrieve data and communicate with backend weather api to determine wet mode option
 */
public class WetModeThread extends HandlerThread {
    /**
     * Held weakly so this thread does not keep the service alive.
     */
    private WeakReference<ScooterBTService> service;
    private WetModeHandler handler;
    private WetModeData lastData=null;

    public WetModeThread(ScooterBTService service) {
        super("SmartWetThd");
        this.service = new WeakReference<>(service);

        // The thread must be started before getLooper, which waits for the looper; a null looper
        // leaves handler unset.
        start();
        Looper looper = this.getLooper();
        if(looper==null){
            AppLog.error("SmartWetThd SmartWetThd() skip, (looper is null)");
            return;
        }
        handler = new WetModeHandler(looper);
    }

    /**
     * Status 2 always passes. Status 3 passes only when the option is auto (1); otherwise it
     * fails, and the background case is logged. Any other status fails. Example: status 3, option
     * 0, app in foreground gives false.
     */
    private boolean checkSmartWetMethod(WetModeData data){
        int method = data.status;
        if(2 == method){
            return true;
        }else if(3 == method){
            boolean isResume = AppConfig.getInstance().isResumeState();
            if(AppConfig.getInstance().getSmartWetModeOption() == 1){
                return true;  //auto mode
            }
            else if(isResume){
                return false; //foreground and not auto option
            }
            AppLog.debug("SmartWetThd checkSmartWetModeMethod:false (app backgrnd with proximity)");
        }
        return false;
    }

    /**
     * Auto option queues a check whatever the source; otherwise only source 0 or 4 does. Since
     * status 3 reaches this point only under auto option, the source filter applies only to status
     * 2.
     */
    private void checkUnlockStatus(WetModeData data){
        if( !AppConfig.getInstance().isSmartWetModeEnable()) return;

        if(!checkSmartWetMethod(data)){
            AppLog.debug("SmartWetThd checkUnlockStatusAndWetServer:skip (method fail)");
            return;
        }

        if (AppConfig.getInstance().getSmartWetModeOption() == 1){
            AppLog.debug("SmartWetThd checkUnlockStatusAndWetServer::do check(opt is auto)");
            handler.sendEmptyMessage(WetModeHandler.MSG_CHECK_WET);
            return ;
        }

        int source = data.source;
        if(source==0){
            AppLog.debug("SmartWetThd checkUnlockStatusAndWetServer:do check(no_change)");
            handler.sendEmptyMessage(WetModeHandler.MSG_CHECK_WET);

        }else if(4==source){
            AppLog.debug("SmartWetThd checkUnlockStatusAndWetServer::do check(set_by_phy_btn)");
            handler.sendEmptyMessage(WetModeHandler.MSG_CHECK_WET);
        }
    }

    /**
     * The activity start is posted to the main looper. NEW_TASK allows starting from a
     * non-activity context, and SINGLE_TOP reuses a MainActivity already on top.
     */
    private void showWetConfirmDialog(){
        Handler dialogHandler = new Handler(AppConfig.getInstance().getContext().getMainLooper());
        dialogHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent dialogIntent = new Intent(AppConfig.getInstance().getContext(), MainActivity.class);
                dialogIntent.setAction("com.galmetia.action.local.wet_mode_dlg");
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                dialogIntent.putExtra("ShowWetDialog", 1);
                AppConfig.getInstance().getContext().startActivity(dialogIntent);
            }
        });
    }

    /**
     * Needs at least 8 bytes; a shorter array throws inside the try, returns null and leaves
     * lastData unchanged. &0xFF keeps status and source in 0 to 255, so {2,..,..,..,..,4,..,..}
     * gives status 2 and source 4.
     */
    public WetModeData parseData(byte[] bytes) {
        try{
            WetModeData data = new WetModeData();
            data.status = bytes[0]&0xFF;
            byte notificationId = bytes[1];
            byte countDownTimer = bytes[2];
            byte bearerMode = bytes[3];
            byte primaryMode = bytes[4];
            data.source = bytes[5]&0xFF;
            byte bleBroadcastInterval = bytes[6];
            byte bleBroadcastTimer = bytes[7];
            lastData = data;

            checkUnlockStatus(data);
            return data;
        }catch(Exception e){
            AppLog.error("SmartWetThd parseData=" + e + "," + Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * MSG_STOP goes to the back of the queue, so checks already queued still run before the looper
     * quits.
     */
    public void release() {
        if(handler != null) {
            handler.sendEmptyMessage(WetModeHandler.MSG_STOP);
        }
    }

    /**
     * handler WetModeHandler
     */
    protected class WetModeHandler extends Handler {


        private static final int MSG_STOP = 1001;
        private static final int MSG_CHECK_WET = 1002;

        public WetModeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_STOP:
                        // quit() belongs to the enclosing HandlerThread and stops its looper;
                        // messages queued after MSG_STOP are not handled.
                        quit();
                        break;


                    case MSG_CHECK_WET:{
                        //---------------check data status ---------------
                        OAuth2TokenData oAuth2TokenData = Utils.getValidToken();
                        // Each guard logs and breaks without retrying; a later parseData call is
                        // what triggers a new check.
                        if(oAuth2TokenData==null){
                            AppLog.warnTagged("SmartWetThd"," handleMessage:" + msg.what + ", skip(oAuth2TokenData is null)");
                            break;
                        }
                        if(!AppConfig.getInstance().isSmartWetModeEnable()){
                            AppLog.warnTagged("SmartWetThd"," handleMessage:" + msg.what + ", skip(enable is false)");
                            break;
                        }
                        if(!Utils.isNetworkAvailable(AppConfig.getInstance().getContext())){
                            AppLog.warnTagged("SmartWetThd"," handleMessage:" + msg.what + ", skip(network is false)");
                            break;
                        }

                        // Prefers the last known fix and falls back to the last riding location;
                        // with neither, the check is skipped.
                        Location location = AppConfig.getInstance().getLastKnownLocation();

                        if(location==null){
                            location = AppConfig.getInstance().getLastRidingLocation();
                        }
                        if(location==null){
                            AppLog.warnTagged("SmartWetThd"," handleMessage:" + msg.what + ", skip(location is null)");
                            break;
                        }

                        //---------------get weather data -------------
                        App app = (App) AppConfig.getInstance().getContext();
                        // The weather request runs synchronously on this looper thread, off the
                        // main thread.
                        WebApiClient webApi = app.getWebApi();
                        final int providerId = AppConfig.getInstance().getSmartWetModeProvider();
                        WebResult<GetCurrentWeatherOutData> res = webApi.getCurrentWeather(
                                oAuth2TokenData.getAccessTokenData(),
                                providerId,
                                location.getLatitude(), location.getLongitude());

                        // A null result, a null error or any code other than HTTP_SUCCESS ends the
                        // check with only a log line.
                        if (res == null || res.getError() == null || res.getError().getCode() != WebResult.HTTP_SUCCESS) {
                            if (res == null){
                                AppLog.debug("SmartWetThd handleMessage,MSG_CHECK_WET skip(res is null)");
                            }
                            else if(res.getError()==null){
                                AppLog.debug("SmartWetThd handleMessage,MSG_CHECK_WET skip(res.error() is null)");
                            }
                            else {
                                AppLog.debug("SmartWetThd handleMessage,MSG_CHECK_WET skip(getCode())" + res.getError().getCode());
                            }
                            break;
                        }

                        //---------------set by API return value ----------------------------
                        GetCurrentWeatherOutData data = res.getData();
                        if (data != null){
                            // Option 1 is auto and 0 is every-time; any other value is logged and
                            // nothing changes.
                            int smartWetOption = AppConfig.getInstance().getSmartWetModeOption();  //auto or everytime

                            if (smartWetOption == 1){  //auto mode
                                if (data.IsRaining) {  //IsRaining=true
                                    AppLog.debug("SmartWetThd handleMessage,MSG_CHECK_WET setSmartWetModeOn(IsRaining is true, auto mode)");
                                    service.get().doSmartStartEnable(true);
                                }
                                else{
                                    AppLog.debug("SmartWetThd handleMessage,MSG_CHECK_WET skip(IsRaining is false, auto mode)");
                                    service.get().doSmartStartEnable(false);
                                }
                            }
                            else if (smartWetOption == 0){  //everytime
                                if (data.IsRaining) {
                                    AppLog.debug("SmartWetThd handleMessage,MSG_CHECK_WET showConfirmDialog(IsRaining is true, everytime mode)");
                                    showWetConfirmDialog();
                                }
                                else{  //IsRaining=false --> wet mode off
                                    AppLog.debug("SmartWetThd handleMessage,MSG_CHECK_WET set cancel directly(IsRaining is false, everytime mode)");
                                    service.get().doSmartStartEnable(false);
                                }
                            }
                            else{
                                AppLog.debug("SmartWetThd handleMessage,MSG_CHECK_WET skip(option is wrong)" + smartWetOption);
                            }
                        }
                        else{
                            AppLog.debug("SmartWetThd handleMessage,MSG_CHECK_WET skip(data is null)");
                        }
                        break;

                    }
                }
            } catch (Exception e) {
                // Any exception, including one from the web call, is logged and the looper keeps
                // handling later messages.
                AppLog.error("SmartWetThd handleMessage:" + e + "," + Utils.getStackTrace(e));
            }
        }
    }
}
