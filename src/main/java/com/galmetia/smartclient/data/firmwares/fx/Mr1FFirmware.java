/*
 * Base F-series release. The MR1F singleton turns on enhanced proximity, time-based silent mode,
 * birthday date and single-mode find-scooter. It explicitly turns off navigation, enhanced TPMS,
 * enhanced safety alert and sound pattern. Later F releases extend this class and turn more
 * features on.
 */
package com.galmetia.smartclient.data.firmwares.fx;

import com.galmetia.smartclient.data.firmwares.BaseFirmware;

import scooter.domain.FindScooterMode;

import logging.Logger;

public class Mr1FFirmware extends BaseFirmware {
    private static volatile Mr1FFirmware sInstance;

    Mr1FFirmware() { }

    /**
     * Creates and logs the instance on the first call; later calls skip the lock and return the
     * same object.
     */
    static Mr1FFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr1FFirmware.class) {
                if (sInstance == null) {
                    Logger.logMessage("Mr1FFirmware()");
                    sInstance = new Mr1FFirmware();
                }
            }
        }

        return sInstance;
    }

    @Override
    public boolean isDashboardNavigationSupported() {
        return false;
    }

    @Override
    public boolean isEnhancedProximitySupported() { return true; }

    @Override
    public boolean isEnhancedTpmsSupported() { return false; }

    @Override
    public boolean isEnhancedSafetyAlertSupported(){
        return false;
    }

    @Override
    public boolean isTimeBasedSilentModeSupported() {
        return true;
    }

    @Override
    public FindScooterMode getFindScooterMode(){
        return FindScooterMode.SINGLE_MODE;
    }

    @Override
    public boolean isSupportSoundPattern() {
        return false;
    }

    @Override
    public boolean isBirthdayDateSupported() {
        return true;
    }
}
