/*
 * MR6.5 B singleton that adds enhanced handle lock, turn-signal auto-off setup and turn-assist
 * light modes to MR6. The mode list comes from the static creatTurnAssistLightModes: off, night,
 * turn and speed.
 */
package com.galmetia.smartclient.data.firmwares.bx;

import com.galmetia.smartclient.data.enums.TurnAssistLightMode;

import java.util.Arrays;
import java.util.List;

public class Mr6_5BFirmware extends Mr6BFirmware {
    private static Mr6_5BFirmware sInstance;

    Mr6_5BFirmware() { }

    /**
     * Static, so the same-named methods in later classes hide it rather than override it. Each
     * class's getTurnAssistLightModes must call its own copy to get its own list.
     */
    public static List<TurnAssistLightMode> creatTurnAssistLightModes() {
        return Arrays.asList(
                TurnAssistLightMode.OffMode,
                TurnAssistLightMode.NightMode,
                TurnAssistLightMode.TurnMode,
                TurnAssistLightMode.SpeedMode);
    }

    static Mr6_5BFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr6_5BFirmware.class) {
                sInstance = new Mr6_5BFirmware();
            }
        }

        return sInstance;
    }

    @Override
    public boolean isEnhancedHandleLock() { return true; }

    @Override
    public boolean isTurnAssistLightModeSupported(){
        return true;
    }

    @Override
    public boolean isSupportSetupTurnSignalAutoOff() { return true; }

    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes(){
        // Builds a new fixed-size list on every call. MR7 inherits this method and so also reports
        // these four modes.
        return creatTurnAssistLightModes();
    }
}
