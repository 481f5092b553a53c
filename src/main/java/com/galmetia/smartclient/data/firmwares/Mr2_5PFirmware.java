/*
 * Describes one firmware level as a shared object that extends Mr2PFirmware. It turns on
 * turn-signal auto-off setup, dashboard colors, enhanced TPMS and enhanced handle lock, and lists
 * which dashboard colors it offers. Every other capability answer comes from the parent.
 */
package com.galmetia.smartclient.data.firmwares;

import com.galmetia.smartclient.data.enums.DashBroadColor;

import java.util.Arrays;
import java.util.List;

import app.log.AppLog;

public class Mr2_5PFirmware extends Mr2PFirmware {
    private static Mr2_5PFirmware sInstance = null;

    protected Mr2_5PFirmware() {

    }

    /**
     * Builds the object on a call that finds the field null, logging the creation, and on later
     * calls returns the cached object.
     */
    static Mr2_5PFirmware getInstance() {
        if (sInstance==null) {
            AppLog.debug("[Mr2_5PFirmware] getInstance:Mr2_5PFirmware()");
            synchronized (Mr2_5PFirmware.class) {
                sInstance = new Mr2_5PFirmware();
            }
        }
        return sInstance;
    }

    @Override
    public List<DashBroadColor> getDashBroadColorSupportList(){
        // Returns a fixed-size list of three colors in this order; Arrays.asList rejects add and
        // remove calls on it.
        return Arrays.asList(DashBroadColor.GALMETIA, DashBroadColor.THROTTLE, DashBroadColor.POWER);
    }
    @Override
    public boolean isSupportSetupTurnSignalAutoOff() {
        return true;
    }

    @Override
    public boolean isSupportDashBroadColor() {
        return true;
    }

    @Override
    public boolean isEnhancedTpmsSupported() {
        return true;
    }

    @Override
    public boolean isEnhancedHandleLock() {
        return true;
    }
}
