/*
 * P-release profile picked when isMoreThanMR1P holds and no earlier check matched. It turns on
 * dashboard navigation, safety alert, find-my-scooter and time-based silent mode, and keeps
 * enhanced proximity and TPMS explicitly off. The protected constructor lets Mr1_2PFirmware
 * inherit this set.
 */
package com.galmetia.smartclient.data.firmwares;

import app.log.AppLog;

public class Mr1PFirmware extends BaseFirmware {

    private static Mr1PFirmware sInstance;

    /**
     * Implicitly calls the BaseFirmware constructor, which does nothing.
     */
    protected Mr1PFirmware() {
    }

    static Mr1PFirmware getInstance() {
        if (Mr1PFirmware.sInstance == null) {
            AppLog.debug("[Mr1PFirmware] getInstance:Mr1PFirmware()");
            synchronized (Mr1PFirmware.class) {
                Mr1PFirmware.sInstance = new Mr1PFirmware();
            }
        }

        return Mr1PFirmware.sInstance;
    }

    @Override
    public boolean isDashboardNavigationSupported() {
        return true;
    }

    @Override
    public boolean isEnhancedProximitySupported() {
        return false;
    }

    @Override
    public boolean isEnhancedSafetyAlertSupported() {
        return true;
    }

    @Override
    public boolean isEnhancedTpmsSupported() {
        return false;
    }

    @Override
    public boolean isFindMyScooterSupported() {
        return true;
    }

    @Override
    public boolean isTimeBasedSilentModeSupported() {
        return true;
    }
}
