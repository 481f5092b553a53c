/*
 * Px tier for versions passing isMoreThanMR2_5P but not isMoreThanMR3P. It extends Mr2PFirmware
 * with dashboard colour choice, turn signal auto-off setup, the enhanced handle lock and enhanced
 * TPMS.
 */
package com.galmetia.smartclient.data.firmwares.px;

import com.galmetia.smartclient.data.enums.DashBroadColor;

import java.util.Arrays;
import java.util.List;

import logging.Logger;

public class Mr2_5PFirmware extends Mr2PFirmware {
    private static Mr2_5PFirmware sInstance;

    protected Mr2_5PFirmware() {
    }

    static Mr2_5PFirmware getInstance() {
        if (sInstance == null) {
            Logger.info("[Mr2_5PFirmware] getInstance:Mr2_5PFirmware()");
            synchronized (Mr2_5PFirmware.class) {
                sInstance = new Mr2_5PFirmware();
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

    /**
     * First Px tier with enhanced TPMS on; Mr3PFirmware and Mr3_1PFirmware inherit it.
     */
    @Override
    public boolean isEnhancedTpmsSupported() {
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
