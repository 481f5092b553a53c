/*
 * Supplies the turn assist light answers used by BcuFirmware. The mode list is everything from
 * TurnAssistLightMode.getAllMode, while both support flags are always false, so the modes are
 * listed without the feature being reported as supported.
 */
package com.galmetia.smartclient.data.firmwares.bcu;

import com.galmetia.smartclient.data.enums.TurnAssistLightMode;
import com.galmetia.smartclient.data.firmwares.feature.ITurnAssistLightModesFirmware;

import java.util.List;

public class BcuTurnAssistLightFirmware implements ITurnAssistLightModesFirmware {

    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes() {
        return TurnAssistLightMode.getAllMode();
    }

    @Override
    public boolean isTurnAssistLightModeBreathingLightSupported() {
        return false;
    }

    @Override
    public boolean isTurnAssistLightModeSupported() {
        return false;
    }
}
