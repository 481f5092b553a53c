/*
 * Jx tier for versions that pass isMoreThanMR0_5J but not isMoreThanMR1_1J; keeps every
 * Mr0JFirmware answer and adds dashboard colour choice, turn signal auto-off setup and the
 * enhanced handle lock.
 */
package com.galmetia.smartclient.data.firmwares.jx;

import com.galmetia.smartclient.data.enums.DashBroadColor;

import java.util.Arrays;
import java.util.List;

public class Mr0_5JFirmware extends Mr0JFirmware {

    private static Mr0_5JFirmware sInstance;
    protected Mr0_5JFirmware() {}

    static Mr0_5JFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr0_5JFirmware.class) {
                sInstance = new Mr0_5JFirmware();
            }
        }
        return sInstance;
    }

    @Override
    public List<DashBroadColor> getDashBroadColorSupportList() {
        return Arrays.asList(
            DashBroadColor.GALMETIA,
            DashBroadColor.THROTTLE,
            DashBroadColor.POWER
        );
    }

    @Override
    public boolean isEnhancedHandleLock() {
        return true;
    }

    @Override
    public boolean isSupportDashBroadColor() {
        return true;
    }

    @Override
    public boolean isSupportSetupTurnSignalAutoOff() {
        return true;
    }
}
