/*
 * Firmware profile that inherits every capability answer from Mr7_5BFirmware. Its only change is
 * the turn-assist light mode list, which holds five modes from OffMode to KnightMode.
 */
package com.galmetia.smartclient.data.firmwares;

import com.galmetia.smartclient.data.enums.TurnAssistLightMode;
import com.galmetia.smartclient.data.firmwares.bx.Mr7_5BFirmware;

import java.util.Arrays;
import java.util.List;

import logging.Logger;

public class Mr0MFirmware extends Mr7_5BFirmware {
    private static Mr0MFirmware sInstance = null;

    protected Mr0MFirmware() {
    }

    /**
     * Creates the instance on the first call, logs its creation, and returns the stored instance
     * on every later call.
     */
    public static Mr0MFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr0MFirmware.class) {
                Logger.log("[Mr0MFirmware] getInstance:Mr0MFirmware()");
                sInstance = new Mr0MFirmware();
            }
        }
        return sInstance;
    }

    public static List<TurnAssistLightMode> creatTurnAssistLightModes() {
        // Arrays.asList returns a new fixed-size list on each call, so callers may replace
        // elements but cannot add or remove modes.
        return Arrays.asList(TurnAssistLightMode.OffMode, TurnAssistLightMode.NightMode,
                             TurnAssistLightMode.TurnMode, TurnAssistLightMode.SpeedMode, TurnAssistLightMode.KnightMode);
    }

    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes() {
        return Mr0MFirmware.creatTurnAssistLightModes();
    }
}
