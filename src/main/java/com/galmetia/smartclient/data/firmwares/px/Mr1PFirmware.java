/*
 * Oldest Px firmware tier, a shared instance that answers capability questions with fixed values
 * and is extended only by Mr1_2PFirmware. It returns false for enhanced TPMS and enhanced
 * proximity, which the separate Mr2PFirmware chain later turns on.
 */
package com.galmetia.smartclient.data.firmwares.px;

import com.galmetia.smartclient.data.firmwares.BaseFirmware;

import scooter.domain.FindScooterMode;
import logging.Logger;

public class Mr1PFirmware extends BaseFirmware {
    private static Mr1PFirmware sInstance;
    protected Mr1PFirmware() {}

    static Mr1PFirmware getInstance() {
        if (sInstance == null) {
            // Logs only on calls that find the field null, so the log marks when an instance is
            // built.
            Logger.info("[Mr1PFirmware] getInstance:Mr1PFirmware()");
            synchronized (Mr1PFirmware.class) {
                sInstance = new Mr1PFirmware();
            }
        }
        return sInstance;
    }

    @Override
    public boolean isTimeBasedSilentModeSupported() {
        return true;
    }

    @Override
    public boolean isEnhancedTpmsSupported() {
        return false;
    }

    @Override
    public boolean isDashboardNavigationSupported() {
        return true;
    }

    @Override
    public boolean isEnhancedSafetyAlertSupported() {
        return true;
    }

    @Override
    public FindScooterMode getFindScooterMode() {
        return FindScooterMode.SINGLE_MODE;
    }

    @Override
    public boolean isEnhancedProximitySupported() {
        return false;
    }
}
