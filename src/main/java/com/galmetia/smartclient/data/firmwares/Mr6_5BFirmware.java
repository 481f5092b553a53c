/*
 * Extends Mr6BFirmware, turning on turn-assist light modes, turn-signal auto-off setup and
 * enhanced handle lock, and offering four light modes.
 */
package com.galmetia.smartclient.data.firmwares;

import com.galmetia.smartclient.data.enums.TurnAssistLightMode;

import java.util.Arrays;
import java.util.List;

public class Mr6_5BFirmware extends Mr6BFirmware {
    private static Mr6_5BFirmware sInstance = null;

    /**
     * Package-private so Mr7BFirmware can extend this class.
     */
    Mr6_5BFirmware(){

    }
    /**
     * Same as the Mr6_1A list without BreathingMode, giving four modes: Off, Night, Turn, Speed.
     */
    public static List<TurnAssistLightMode> creatTurnAssistLightModes() {
        return Arrays.asList(TurnAssistLightMode.OffMode, TurnAssistLightMode.NightMode, TurnAssistLightMode.TurnMode, TurnAssistLightMode.SpeedMode);
    }

    static Mr6_5BFirmware getInstance() {
        if (sInstance==null) {
            synchronized (Mr6_5BFirmware.class) {
                sInstance = new Mr6_5BFirmware();
            }
        }
        return sInstance;
    }

    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes() {
        return creatTurnAssistLightModes();
    }

    @Override
    public boolean isTurnAssistLightModeSupported() {
        return true;
    }
    @Override
    public boolean isSupportSetupTurnSignalAutoOff() {
        return true;
    }

    @Override
    public boolean isEnhancedHandleLock() {
        return true;
    }
}
