/*
 * P-release profile built on the defaults rather than on Mr1PFirmware, so it inherits none of the
 * Mr1P overrides. It turns on birthday date, dashboard navigation, proximity, safety alert,
 * find-my-scooter, smart wet mode, specific handle lock and silent mode. Enhanced TPMS and the
 * enhanced handle lock stay at the default false.
 */
package com.galmetia.smartclient.data.firmwares;

import app.log.AppLog;

public class Mr2PFirmware extends BaseFirmware {

    private static Mr2PFirmware sInstance;

    /**
     * Package-private, so classes outside this package must use getInstance.
     */
    Mr2PFirmware() {

    }

    static Mr2PFirmware getInstance() {
        if (Mr2PFirmware.sInstance == null) {
            AppLog.debug("[Mr2PFirmware] getInstance:Mr2PFirmware()");
            synchronized (Mr2PFirmware.class) {
                Mr2PFirmware.sInstance = new Mr2PFirmware();
            }
        }

        return Mr2PFirmware.sInstance;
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
    public boolean isEnhancedProximitySupported() {
        return true;
    }

    @Override
    public boolean isEnhancedSafetyAlertSupported() {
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
