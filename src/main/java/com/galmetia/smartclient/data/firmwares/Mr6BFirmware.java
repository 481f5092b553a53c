/*
 * Extends Mr5_2BFirmware, restating birthday date, time-based silent mode, navigation,
 * find-my-scooter, proximity, safety alert and TPMS as true, and adding smart wet mode and
 * specific handle lock. The restated flags stay true here even if an ancestor's answer changes.
 */
package com.galmetia.smartclient.data.firmwares;

public class Mr6BFirmware extends Mr5_2BFirmware {
    private static Mr6BFirmware sInstance = null;

    /**
     * Package-private so Mr6_5BFirmware can extend this class.
     */
    Mr6BFirmware() {
    }

    static Mr6BFirmware getInstance() {
        if (sInstance==null) {
            synchronized (Mr6BFirmware.class) {
                sInstance = new Mr6BFirmware();
            }
        }
        return sInstance;
    }

    @Override
    public boolean isBirthdayDateSupported() {
        return true;
    }
    /**
     * Smart wet mode is not overridden in Mr5BFirmware or Mr5_2BFirmware, so this is where the B
     * line turns it on.
     */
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
        // Unlike Mr6AFirmware, this line keeps dashboard navigation on.
        return true;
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
