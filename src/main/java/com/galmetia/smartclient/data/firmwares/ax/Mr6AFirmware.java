/*
 * Feature profile for AX firmware from MR6A on. It keeps the base AX answers but replaces nine of
 * them, mostly ones that forward to DefaultFirmwareImpl, with fixed values. Mr6_1AFirmware and
 * Mr7AFirmware inherit these fixed values.
 */
package com.galmetia.smartclient.data.firmwares.ax;

import scooter.domain.FindScooterMode;

public class Mr6AFirmware extends AxBaseFirmware {

    Mr6AFirmware() {
    }

    protected static Mr6AFirmware getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public FindScooterMode getFindScooterMode() {
        return FindScooterMode.SINGLE_MODE;
    }

    @Override
    public boolean isBirthdayDateSupported() {
        return true;
    }

    @Override
    public boolean isDashboardNavigationSupported() {
        // Fixed to false, where the base class forwards the question. No subclass turns it back
        // on.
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

    /**
     * The same lazy holder as in AxBaseFirmware, kept per class so each profile has its own single
     * instance.
     */
    private static class InstanceHolder {

        private static final Mr6AFirmware instance = new Mr6AFirmware();

        static Mr6AFirmware getInstance() {
            return instance;
        }

    }
}
