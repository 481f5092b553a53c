/*
 * F-release profile on the defaults that matches Mr1FFirmware and also turns on the enhanced and
 * specific handle locks. FirmwareFactory tests for it before Mr1FFirmware, so a version passing
 * both checks gets this profile. Sound patterns are forced off here, while Mr2_5FFirmware leaves
 * them at the default true.
 */
package com.galmetia.smartclient.data.firmwares;

import app.log.AppLog;

public class Mr2FFirmware extends BaseFirmware {
    private static Mr2FFirmware sInstance;

    private Mr2FFirmware() {
        super();
    }

    static Mr2FFirmware getInstance() {
        if (Mr2FFirmware.sInstance == null) {
            synchronized (Mr2FFirmware.class) {
                AppLog.debug("Mr2FFirmware()");
                Mr2FFirmware.sInstance = new Mr2FFirmware();
            }
        }

        return Mr2FFirmware.sInstance;
    }

    @Override
    public boolean isBirthdayDateSupported() {
        return true;
    }

    @Override
    public boolean isDashboardNavigationSupported() {
        // Explicitly false, matching the default; the override only states the value for this
        // release.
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
    public boolean isSupportSoundPattern() {
        return false;
    }

    @Override
    public boolean isTimeBasedSilentModeSupported() {
        return true;
    }
}
