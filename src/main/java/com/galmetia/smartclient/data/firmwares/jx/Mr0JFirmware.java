/*
 * Lowest Jx firmware tier, one shared instance that answers capability questions with fixed
 * values. Every later Jx tier extends this class, so each answer here is inherited upward unless a
 * subclass overrides it.
 */
package com.galmetia.smartclient.data.firmwares.jx;

import com.galmetia.smartclient.data.firmwares.BaseFirmware;

import scooter.domain.FindScooterMode;

public class Mr0JFirmware extends BaseFirmware {
    private static Mr0JFirmware sInstance;
    /**
     * Protected rather than private so the later Jx tiers can extend this class.
     */
    protected Mr0JFirmware() {}

    /**
     * Package-private so JxFirmwareFactory can reach it; builds the instance on the first call and
     * returns that same object afterwards.
     */
    static Mr0JFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr0JFirmware.class) {
                sInstance = new Mr0JFirmware();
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
        return true;
    }

    @Override
    public boolean isSpecificHandleLockSupported() {
        return true;
    }

    /**
     * Off at this tier only; Mr0_5JFirmware and its subclasses return true.
     */
    @Override
    public boolean isEnhancedHandleLock() {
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
    public boolean isBirthdayDateSupported() {
        return true;
    }

    /**
     * SINGLE_MODE is inherited unchanged by all later Jx tiers.
     */
    @Override
    public FindScooterMode getFindScooterMode() {
        return FindScooterMode.SINGLE_MODE;
    }

    @Override
    public boolean isEnhancedProximitySupported() {
        return true;
    }

    @Override
    public boolean isSmartWetModeSupported() {
        return true;
    }
}
