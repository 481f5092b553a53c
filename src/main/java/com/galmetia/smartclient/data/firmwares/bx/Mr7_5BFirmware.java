/*
 * MR7.5 B singleton, the newest in the B chain, which adds walking and escort modes to MR7.1. Its
 * light-mode list has the same five entries as MR7.1's. The override below still resolves to this
 * class's own static copy.
 */
package com.galmetia.smartclient.data.firmwares.bx;

import com.galmetia.smartclient.data.enums.TurnAssistLightMode;

import java.util.Arrays;
import java.util.List;

import logging.Logger;

public class Mr7_5BFirmware extends Mr7_1BFirmware {
    private static final String TAG = "Mr7_5BFirmware";
    private static Mr7_5BFirmware sInstance;

    /**
     * Protected, unlike the package-private MR6 to MR7.1 constructors, so subclasses outside the
     * package can call it.
     */
    protected Mr7_5BFirmware() { }

    public static List<TurnAssistLightMode> creatTurnAssistLightModes() {
        return Arrays.asList(
                TurnAssistLightMode.OffMode,
                TurnAssistLightMode.NightMode,
                TurnAssistLightMode.TurnMode,
                TurnAssistLightMode.SpeedMode,
                TurnAssistLightMode.KnightMode);
    }

    /**
     * Public, unlike the other getInstance methods here, so code outside the package can get the
     * MR7.5 object without the factory. It uses the same double check as MR7.1.
     */
    public static Mr7_5BFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr7_5BFirmware.class) {
                if (sInstance == null) {
                    Logger.log(TAG,"create instance");
                    sInstance = new Mr7_5BFirmware();
                }
            }
        }
        return sInstance;
    }

    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes(){
        return creatTurnAssistLightModes();
    }

    @Override
    public boolean isSupportWalkingMode() {
        return true;
    }

    @Override
    public boolean isSupportEscortMode() {
        return true;
    }

}
