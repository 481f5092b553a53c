/*
 * Capability set for a firmware built on AxBaseFirmware, enabling birthday date, smart wet mode,
 * time-based silent mode, find-my-scooter, enhanced proximity, safety alert, TPMS and specific
 * handle lock.
 */
package com.galmetia.smartclient.data.firmwares;

public class Mr6AFirmware extends AxBaseFirmware {
    private static Mr6AFirmware sInstance = null;

    /**
     * Package-private so Mr6_1AFirmware can call it as its super constructor.
     */
    Mr6AFirmware() {
    }

    static Mr6AFirmware getInstance() {
        if (sInstance==null) {
            synchronized (Mr6AFirmware.class) {
                sInstance = new Mr6AFirmware();
            }
        }
        return sInstance;
    }

    @Override
    public boolean isBirthdayDateSupported() {
        return true;
    }
    @Override
    public boolean isSmartWetModeSupported() {
        return true;
    }
    @Override
    public boolean isTimeBasedSilentModeSupported() {
        return true;
    }
    @Override
    public boolean isDashboardNavigationSupported() {
        // Dashboard navigation is reported as off here, so Mr6_1AFirmware inherits false for it.
        return false;
    }
    @Override
    public boolean isFindMyScooterSupported() {
        return true;
    }
    @Override
    public boolean isEnhancedProximitySupported() {
        return true;
    }
    @Override
    public boolean isEnhancedSafetyAlertSupported() {
        return true;
    }
    @Override
    public boolean isEnhancedTpmsSupported() {
        return true;
    }

    @Override
    public boolean isSpecificHandleLockSupported() { return true; }
}
