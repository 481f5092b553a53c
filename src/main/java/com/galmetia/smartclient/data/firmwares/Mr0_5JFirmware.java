/*
 * Extends the J profile with three dashboard color choices, the enhanced handle lock and turn
 * signal auto-off setup; everything else comes from Mr0JFirmware. FirmwareFactory picks it when
 * isMoreThanMR0_5J holds and no earlier check matched.
 */
package com.galmetia.smartclient.data.firmwares;

import com.galmetia.smartclient.data.enums.DashBroadColor;

import java.util.Arrays;
import java.util.List;

public class Mr0_5JFirmware extends Mr0JFirmware {

    private static Mr0_5JFirmware sInstance;

    protected Mr0_5JFirmware() {
        super();
    }

    static Mr0_5JFirmware getInstance() {
        if (Mr0_5JFirmware.sInstance == null) {
            synchronized (Mr0_5JFirmware.class) {
                Mr0_5JFirmware.sInstance = new Mr0_5JFirmware();
            }
        }
        return Mr0_5JFirmware.sInstance;
    }

    @Override
    public List<DashBroadColor> getDashBroadColorSupportList() {
        // Returns a new fixed-size list on each call, in the order shown; Mr1_1JFirmware inherits
        // it unchanged.
        return Arrays.asList(DashBroadColor.GALMETIA,
                DashBroadColor.THROTTLE,
                DashBroadColor.POWER);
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
