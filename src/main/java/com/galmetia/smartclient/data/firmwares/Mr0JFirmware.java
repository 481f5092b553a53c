/*
 * Chosen by FirmwareFactory when isMoreThanMR0J holds and no earlier check in its chain matched.
 * It turns on birthday date, dashboard navigation, enhanced proximity, safety alert and TPMS,
 * find-my-scooter, smart wet mode, specific handle lock and time-based silent mode. Its protected
 * constructor lets the later J profiles inherit this set.
 */
package com.galmetia.smartclient.data.firmwares;

public class Mr0JFirmware extends BaseFirmware {

    private static Mr0JFirmware sInstance;

    protected Mr0JFirmware() {
        super();
    }

    static Mr0JFirmware getInstance() {
        if (Mr0JFirmware.sInstance == null) {
            synchronized (Mr0JFirmware.class) {
                Mr0JFirmware.sInstance = new Mr0JFirmware();
            }
        }
        return Mr0JFirmware.sInstance;
    }

    @Override
    public boolean isBirthdayDateSupported() {
        return true;
    }

    @Override
    public boolean isDashboardNavigationSupported() {
        return true;
    }

    @Override
    public boolean isEnhancedHandleLock() {
        // Stays false as in the default; Mr0_5JFirmware switches it on.
        return false;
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
    public boolean isFindMyScooterSupported() {
        return true;
    }

    @Override
    public boolean isSmartWetModeSupported() {
        return true;
    }

    @Override
    public boolean isSpecificHandleLockSupported() {
        return true;
    }

    @Override
    public boolean isTimeBasedSilentModeSupported() {
        return true;
    }

}
