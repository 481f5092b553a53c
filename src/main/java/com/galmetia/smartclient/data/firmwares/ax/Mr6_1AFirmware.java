/*
 * Profile for AX firmware from MR6_1A on. It differs from Mr6AFirmware only in offering five turn
 * assist light modes instead of three.
 */
package com.galmetia.smartclient.data.firmwares.ax;

import com.galmetia.smartclient.data.enums.TurnAssistLightMode;

import java.util.Arrays;
import java.util.List;

public class Mr6_1AFirmware extends Mr6AFirmware {


    Mr6_1AFirmware() {
    }

    /**
     * Public and static, so the list can be built without an instance. It returns a new fixed-size
     * list on each call, adding OffMode and SpeedMode to the base three modes.
     */
    public static List<TurnAssistLightMode> creatTurnAssistLightModes() {
        return Arrays.asList(TurnAssistLightMode.OffMode,
                TurnAssistLightMode.NightMode,
                TurnAssistLightMode.TurnMode,
                TurnAssistLightMode.BreathingMode,
                TurnAssistLightMode.SpeedMode);
    }

    protected static Mr6_1AFirmware getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes() {
        return creatTurnAssistLightModes();
    }

    private static class InstanceHolder {

        private static final Mr6_1AFirmware instance = new Mr6_1AFirmware();

        static Mr6_1AFirmware getInstance() {
            return instance;
        }

    }
}
