/*
 * F-release profile that FirmwareFactory checks before Mr2FFirmware, with the same overrides
 * except one. It does not override isSupportSoundPattern, so it reports the default true where
 * Mr2FFirmware reports false. Dashboard navigation, safety alert and TPMS are written out as
 * false, matching the defaults.
 */
package com.galmetia.smartclient.data.firmwares;

import app.log.AppLog;

public class Mr2_5FFirmware extends BaseFirmware {
    private static Mr2_5FFirmware sInstance;

    /**
     * Private, so getInstance is the only way to get an instance and no subclass can exist.
     */
    private Mr2_5FFirmware() {
        super();
    }

    static Mr2_5FFirmware getInstance() {
        if (Mr2_5FFirmware.sInstance == null) {
            synchronized (Mr2_5FFirmware.class) {
                AppLog.debug("Mr2_5FFirmware()");
                Mr2_5FFirmware.sInstance = new Mr2_5FFirmware();
            }
        }
        return Mr2_5FFirmware.sInstance;
    }

    @Override
    public boolean isBirthdayDateSupported() {
        return true;
    }

    @Override
    public boolean isDashboardNavigationSupported() {
        return false;
    }

    @Override
    public boolean isEnhancedHandleLock() {
        return true;
    }

    @Override
    public boolean isEnhancedProximitySupported() {
        return true;
    }

    @Override
    public boolean isEnhancedSafetyAlertSupported() {
        return false;
    }

    @Override
    public boolean isEnhancedTpmsSupported() {
        return false;
    }

    @Override
    public boolean isFindMyScooterSupported() {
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
