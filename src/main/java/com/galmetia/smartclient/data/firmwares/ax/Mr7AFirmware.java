/*
 * Profile for AX firmware from MR7A on, the newest profile AxFirmwareFactory picks. It adds
 * KnightMode to the turn assist light list. It also fixes three features to true that the lower AX
 * profiles forward to DefaultFirmwareImpl.
 */
package com.galmetia.smartclient.data.firmwares.ax;

import com.galmetia.smartclient.data.enums.TurnAssistLightMode;

import java.util.Arrays;
import java.util.List;

public class Mr7AFirmware extends Mr6_1AFirmware {

    Mr7AFirmware() {
    }

    protected static Mr7AFirmware getInstance() {
        return InstanceHolder.getInstance();
    }


    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes() {
        // The list is written out here instead of extending creatTurnAssistLightModes, so any
        // change to the MR6_1A list is not picked up by this profile.
        return Arrays.asList(TurnAssistLightMode.OffMode,
                TurnAssistLightMode.NightMode,
                TurnAssistLightMode.TurnMode,
                TurnAssistLightMode.BreathingMode,
                TurnAssistLightMode.SpeedMode,
                TurnAssistLightMode.KnightMode);
    }

    @Override
    public boolean isEnhancedHandleLock() {
        return true;
    }

    @Override
    public boolean isSupportMotoQuickStart() {
        return true;
    }

    @Override
    public boolean isSupportSetupTurnSignalAutoOff() {
        return true;
    }

    private static class InstanceHolder {

        private static final Mr7AFirmware instance = new Mr7AFirmware();

        static Mr7AFirmware getInstance() {
            return instance;
        }

    }
}
