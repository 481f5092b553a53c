/*
 * Keeps the last known on-board charger state, readings and charger info in one lazily created
 * shared instance. ScooterInfoCommand decodes status payloads into mode, current and temperature,
 * and the current is also pushed into AppConfig. A second payload kind fills chargerInfo. setState
 * stores a new state and announces it as a local broadcast. reset returns the state, readings and
 * charger info to unknown, but leaves enabled as it was.
 */
package com.galmetia.smartclient.btservice;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.log.AppLog;

import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;

public class ObcManager {

    static private ObcManager instance;
    static public ObcManager getInstance(){
        if (instance == null) {
            instance = new ObcManager();
        }
        return instance;
    }

    /**
     * PG_IN and RENEW share the value 1, so any check for one of them also matches the other.
     */
    public static class ObcState {
        public static int UNKNOWN = -1;     //Unkwn
        public static int PG_OUT = 0;       //Pgout
        public static int PG_IN = 1;        //Pgin
        public static int RENEW = 1;        //renew1
        public static int RENEW_STATE_2 = 2;    //renew2
        public static int RENEW_SUCCESS = 3;    //renew_suces
        public static int RENEW_FAIL = 4;       //renew_fail
        public static int CHARGING = 5;         //charging
        public static int CHARGING_ERR = 6;     //charging_err
        public static int ERR = 7;              //error
        public static int WAR = 8;              //war
        /**
         * Built once when the class loads, from the values above, giving
         * "(Unkwn-1,Pgout0,Pgin1,Renew1,RenewSuces3,...".
         */
        public static String stateNames = "(Unkwn"+UNKNOWN+",Pgout"+PG_OUT+",Pgin" +PG_IN+",Renew"+RENEW+",RenewSuces"+RENEW_SUCCESS
            +",RenewFail"+RENEW_FAIL+",Charging"+CHARGING+",ChargingErr"+CHARGING_ERR+",Err"+ERR+",War"+WAR+")";
    }

    protected boolean enabled;
    protected int state;
    /**
     * The three readings stay -1 until a status payload is parsed, and reset sets them back to -1.
     */
    protected int mode = -1;
    protected int current = -1;
    protected int temperature = -1;
    /**
     * Stays null until setChargerInfo parses successfully, and reset clears it again.
     */
    protected ObcChargingInfo chargerInfo = null;

    public ObcManager(){
        this.state = ObcState.UNKNOWN;
    }
    public void reset(){
        this.chargerInfo = null;
        this.state = ObcState.UNKNOWN;
        this.mode = -1;
        this.current = -1;
        this.temperature = -1;
        // current is -1 at this point, so AppConfig's detect value is set to the same unknown
        // value.
        AppConfig.getInstance().setOnboardChargerDetect(current);
    }
    public int getState(){return state;}
    public int getCurrent(){return current;}
    public int getMode(){return mode;}
    public int getTemperature(){return temperature;}
    public ObcChargingInfo getChargerInfo(){return chargerInfo;}

    public boolean isEnabled(){return enabled;}
    public boolean isPolicyReady(){
        // Ready only once renewal has succeeded (3) or charging has started (5).
        return (state==ObcState.RENEW_SUCCESS || state==ObcState.CHARGING);
    }
    public boolean isCharging(){
        // True for states 1 and 2. Because PG_IN is also 1, a plugged-in state reports as charging
        // too.
        return (state==ObcState.RENEW) || state == ObcState.RENEW_STATE_2;
    }

    /**
     * Parses the charger status payload.
     * @param payload : ecu data
     * @param infos   : receives mode, current and temperature when it holds at least 3 entries
     *                infos[0] = info.sensorFlagA;
     *                infos[1] = info.sensorFlagB;
     *                infos[2] = info.sensorFlagC;
     * @return true:parse success,false:fail
     */
    public boolean parseChargerStatus(byte[] payload,int[] infos){
        // The command object is used only as a decoder. Its three flags are copied whether or not
        // parsePayload returned true, so on failure they hold whatever the parse left there.
        ScooterInfoCommand info = new ScooterInfoCommand(-1, null);
        boolean ret = info.parsePayload(11, payload);
        mode = info.sensorFlagA;
        current = info.sensorFlagB;
        temperature = info.sensorFlagC;
        AppConfig.getInstance().setOnboardChargerDetect(current);
        // infos is optional. A null array or one shorter than three is left untouched rather than
        // partly filled.
        if(infos != null && infos.length >=3){
            infos[0] = mode;
            infos[1] = current;
            infos[2] = temperature;
        }
        return ret;
    }

    /**
     * set payload to chargerInfo
     * @param payload
     * @return true:parse ok.
     */
    public boolean setChargerInfo(byte[] payload) {
        ScooterInfoCommand info = new ScooterInfoCommand(-1, null);
        boolean ret = info.parsePayload(14, payload);
        // Unlike parseChargerStatus, a failed parse here keeps the previous chargerInfo.
        if(ret)
            chargerInfo = info.parkingInfo;
        else AppLog.warn("ObcMgrsetChargerInfo:"+ret);
        return ret;
    }

    /**
     * Sends the action under the ChargerAction extra as an in-process broadcast. A null service is
     * only logged, and any exception is logged without being passed back to the caller.
     */
    public void sendChargerAction(ScooterBTService ctx,int act){
        try{
            if(ctx == null){
                AppLog.error("ObcMgrsendChargerAction skip (ctx is null)");
                return ;
            }
            Intent intent = new Intent("com.galmetia.smartclient.charger.act");
            intent.putExtra("ChargerAction"
                    , act);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        }catch (Exception e){
            AppLog.error("ObcMgr sendChargerAction"+ e +","+Utils.getStackTrace(e));
        }
    }

    protected void setState(ScooterBTService ctx,int state){
        // The field is stored before the broadcast, so a receiver that reads getState sees the new
        // value.
        this.state = state;
        sendChargerAction(ctx,state);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
