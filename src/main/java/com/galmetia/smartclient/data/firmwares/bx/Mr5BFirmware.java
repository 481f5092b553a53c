/*
 * Oldest B-series capability set. The MR5 singleton turns on navigation, enhanced proximity, TPMS
 * and safety alerts, time-based silent mode and single-mode find-scooter, on top of the
 * dashboard-color support it inherits. Later B releases extend it.
 */
package com.galmetia.smartclient.data.firmwares.bx;

import scooter.domain.FindScooterMode;

public class Mr5BFirmware extends BxBaseFirmware {
    private static volatile Mr5BFirmware sInstance;

    /**
     * Protected so that the later release classes can chain to it.
     */
    protected Mr5BFirmware() { }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    static Mr5BFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr5BFirmware.class) {
                if (sInstance == null) {
                    sInstance = new Mr5BFirmware();
                }
            }
        }

        return sInstance;
    }

    @Override
    public FindScooterMode getFindScooterMode(){
        return FindScooterMode.SINGLE_MODE;
    }

    @Override
    public boolean isDashboardNavigationSupported() {
        return true;
    }

    @Override
    public boolean isEnhancedProximitySupported() { return true; }

    @Override
    public boolean isEnhancedTpmsSupported() { return true; }

    @Override
    public boolean isEnhancedSafetyAlertSupported(){
        return true;
    }

    @Override
    public boolean isTimeBasedSilentModeSupported() {
        return true;
    }
}
