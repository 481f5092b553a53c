/*
 * Capability answers for a firmware built on BxBaseFirmware: it enables time-based silent mode,
 * dashboard navigation, find-my-scooter, enhanced proximity, enhanced safety alert and enhanced
 * TPMS, with all other answers left to the base.
 */
package com.galmetia.smartclient.data.firmwares;

public class Mr5BFirmware extends BxBaseFirmware {
    private static Mr5BFirmware sInstance = null;

    protected Mr5BFirmware() {
    }

    /**
     * Creates the object while the field is still null and returns the same cached object
     * afterwards; unlike the Mr2_5P and Mr3P versions it logs nothing.
     */
    static Mr5BFirmware getInstance() {
        if (sInstance==null) {
            synchronized (Mr5BFirmware.class) {
                sInstance = new Mr5BFirmware();
            }
        }
        return sInstance;
    }

    @Override
    public boolean isTimeBasedSilentModeSupported() {
        return true;
    }

    @Override
    public boolean isDashboardNavigationSupported() {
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
}
