/*
 * Starts a second Px chain that extends BaseFirmware directly instead of Mr1PFirmware. Nothing
 * from Mr1PFirmware or Mr1_2PFirmware carries over, so this class repeats the answers it needs
 * itself. Mr2_5PFirmware, Mr3PFirmware and Mr3_1PFirmware build on it in that order.
 */
package com.galmetia.smartclient.data.firmwares.px;

import com.galmetia.smartclient.data.firmwares.BaseFirmware;

import scooter.domain.FindScooterMode;
import logging.Logger;

public class Mr2PFirmware extends BaseFirmware {
    private static Mr2PFirmware sInstance;

    /**
     * Package-private so Mr2_5PFirmware in this package can subclass it.
     */
    Mr2PFirmware() {
    }

    static Mr2PFirmware getInstance() {
        if (sInstance == null) {
            Logger.info("[Mr2PFirmware] getInstance:Mr2PFirmware()");
            synchronized (Mr2PFirmware.class) {
                sInstance = new Mr2PFirmware();
            }
        }
        return sInstance;
    }

    @Override
    public boolean isTimeBasedSilentModeSupported() {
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
    public boolean isDashboardNavigationSupported() {
        return true;
    }

    /**
     * On here although Mr1PFirmware returns false; every later Px tier inherits true.
     */
    @Override
    public boolean isEnhancedProximitySupported() {
        return true;
    }

    @Override
    public boolean isEnhancedSafetyAlertSupported() {
        return true;
    }

    @Override
    public boolean isBirthdayDateSupported() {
        return true;
    }

    @Override
    public FindScooterMode getFindScooterMode() {
        return FindScooterMode.SINGLE_MODE;
    }

}
