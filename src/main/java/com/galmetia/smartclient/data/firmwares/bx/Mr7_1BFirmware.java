/*
 * MR7.1 B singleton that adds moto quick start and a fifth turn-assist light mode, KnightMode, to
 * MR7. getTurnAssistLightModes is overridden to call this class's static list, because the
 * inherited method would call MR6.5's four-mode list.
 */
package com.galmetia.smartclient.data.firmwares.bx;

import com.galmetia.smartclient.data.enums.TurnAssistLightMode;

import java.util.Arrays;
import java.util.List;

import logging.Logger;

public class Mr7_1BFirmware extends Mr7BFirmware {
    private static Mr7_1BFirmware sInstance;
    /**
     * Log tag, used only when the instance is created.
     */
    private static String TAG = "Mr7_1BFirmware";

    Mr7_1BFirmware() { }

    public static List<TurnAssistLightMode> creatTurnAssistLightModes() {
        return Arrays.asList(
                TurnAssistLightMode.OffMode,
                TurnAssistLightMode.NightMode,
                TurnAssistLightMode.TurnMode,
                TurnAssistLightMode.SpeedMode,
                TurnAssistLightMode.KnightMode);
    }

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * saw null from each creating and logging an instance.
     */
    static Mr7_1BFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr7_1BFirmware.class) {
                if (sInstance == null) {
                    Logger.log(TAG,"create instance");
                    sInstance = new Mr7_1BFirmware();
                }
            }
        }

        return sInstance;
    }

    @Override
    public boolean isSupportMotoQuickStart() {
        return true;
    }

    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes(){
        return creatTurnAssistLightModes();
    }

}
