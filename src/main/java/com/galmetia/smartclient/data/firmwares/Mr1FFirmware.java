/*
 * F-release profile built directly on the defaults, not on a J or P profile, so only its own
 * overrides apply. It turns on birthday date, enhanced proximity, find-my-scooter and time-based
 * silent mode, and turns sound patterns off. The private constructor means no other class can
 * build or extend it.
 */
package com.galmetia.smartclient.data.firmwares;

import app.log.AppLog;

public class Mr1FFirmware extends BaseFirmware {
    private static Mr1FFirmware sInstance;

    private Mr1FFirmware() {
        super();
    }

    static Mr1FFirmware getInstance() {
        if (Mr1FFirmware.sInstance == null) {
            synchronized (Mr1FFirmware.class) {
                AppLog.debug("Mr1FFirmware()");
                Mr1FFirmware.sInstance = new Mr1FFirmware();
            }
        }

        return Mr1FFirmware.sInstance;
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
    public boolean isSupportSoundPattern() {
        // Overrides the default true, so sound patterns are reported off for this release.
        return false;
    }

    @Override
    public boolean isTimeBasedSilentModeSupported() {
        return true;
    }
}
