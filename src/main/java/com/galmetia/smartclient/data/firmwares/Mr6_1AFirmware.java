/*
 * Extends Mr6AFirmware with a five-entry turn-assist light mode list and keeps all its other
 * answers.
 */
package com.galmetia.smartclient.data.firmwares;

import com.galmetia.smartclient.data.enums.TurnAssistLightMode;

import java.util.Arrays;
import java.util.List;

public class Mr6_1AFirmware extends Mr6AFirmware {
    private static Mr6_1AFirmware sInstance = null;

    private Mr6_1AFirmware() {

    }

    /**
     * Static so callers can get the list without an instance; each call builds a new fixed-size
     * list: Off, Night, Turn, Breathing, Speed, in that order.
     */
    public static List<TurnAssistLightMode> creatTurnAssistLightModes() {
        return Arrays.asList(TurnAssistLightMode.OffMode, TurnAssistLightMode.NightMode, TurnAssistLightMode.TurnMode, TurnAssistLightMode.BreathingMode, TurnAssistLightMode.SpeedMode);
    }

    static Mr6_1AFirmware getInstance() {
        if (sInstance==null) {
            synchronized (Mr6_1AFirmware.class) {
                sInstance = new Mr6_1AFirmware();
            }
        }
        return sInstance;
    }

    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes() {
        return creatTurnAssistLightModes();
    }

}
