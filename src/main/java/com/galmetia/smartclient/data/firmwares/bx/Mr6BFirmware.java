/*
 * MR6 B singleton built on MR5.2 that adds specific handle lock and smart wet mode. It repeats the
 * MR5 and MR5.2 flags it inherits with the same values, so those overrides do not change any
 * result.
 */
package com.galmetia.smartclient.data.firmwares.bx;

import scooter.domain.FindScooterMode;

public class Mr6BFirmware extends Mr5_2BFirmware {
    private static Mr6BFirmware sInstance;

    /**
     * Package-private, so only classes in this package, such as the factory and later releases,
     * can create it.
     */
    Mr6BFirmware() {

    }

    static Mr6BFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr6BFirmware.class) {
                sInstance = new Mr6BFirmware();
            }
        }

        return sInstance;
    }

    @Override
    public FindScooterMode getFindScooterMode(){
        return FindScooterMode.SINGLE_MODE;
    }

    /**
     * First enabled at MR6 in this chain; the MR5 classes leave this flag to BaseFirmware.
     */
    @Override
    public boolean isSpecificHandleLockSupported() { return true; }

    @Override
    public boolean isBirthdayDateSupported() {
        return true;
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
    public boolean isTimeBasedSilentModeSupported() {
        return true;
    }

    @Override
    public boolean isSmartWetModeSupported() {
        return true;
    }

    @Override
    public boolean isEnhancedSafetyAlertSupported() {
        return true;
    }
}
