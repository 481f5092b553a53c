/*
 * Default capability profile: both lists are empty and every feature flag is false except sound
 * patterns, which report true. Per-release classes in this package override single flags to
 * describe newer firmware. FirmwareFactory falls back to this shared instance when no firmware
 * version is stored or when none of its version checks match.
 */
package com.galmetia.smartclient.data.firmwares;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.enums.TurnAssistLightMode;

import java.util.Collections;
import java.util.List;

import scooter.domain.FindScooterMode;
import app.log.AppLog;

public class BaseFirmware implements Firmware {

    /**
     * Volatile so the unlocked null test in getInstance never sees a partly built object.
     */
    private static volatile BaseFirmware sInstance;

    /**
     * Package-private, so only classes in this package can build or extend it.
     */
    BaseFirmware() {

    }

    /**
     * Builds the instance lazily with double-checked locking; the log line runs while the field is
     * still null, and may run on several racing threads.
     */
    static BaseFirmware getInstance() {
        if (BaseFirmware.sInstance == null) {
            AppLog.debug("[BaseFirmware] getInstance:BaseFirmware()");
            synchronized (BaseFirmware.class) {
                if (BaseFirmware.sInstance == null) {
                    BaseFirmware.sInstance = new BaseFirmware();
                }
            }
        }

        return BaseFirmware.sInstance;
    }

    @Override
    public FindScooterMode findScooterSupportMode() {
        // Derived from the flag rather than stored, so a subclass such as Mr0JFirmware that only
        // overrides isFindMyScooterSupported to true gets SINGLE_MODE here.
        return isFindMyScooterSupported() ? FindScooterMode.SINGLE_MODE : FindScooterMode.NOT_SUPPORT;
    }

    @Override
    public List<DashBroadColor> getDashBroadColorSupportList() {
        // Collections.emptyList is immutable, so callers must copy it before adding to it.
        return Collections.emptyList();
    }

    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes() {
        return Collections.emptyList();
    }

    @Override
    public boolean isBirthdayDateSupported() {
        return false;
    }

    @Override
    public boolean isDashboardNavigationSupported() {
        return false;
    }

    @Override
    public boolean isEnhancedHandleLock() {
        return false;
    }

    @Override
    public boolean isEnhancedProximitySupported() {
        return false;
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
        return false;
    }

    @Override
    public boolean isSmartWetModeSupported() {
        return false;
    }

    @Override
    public boolean isSpecificHandleLockSupported() {
        return false;
    }

    @Override
    public boolean isSupportDashBroadColor() {
        return false;
    }

    @Override
    public boolean isSupportMotoQuickStart() {
        return false;
    }

    @Override
    public boolean isSupportSetupTurnSignalAutoOff() {
        return false;
    }

    @Override
    public boolean isSupportSoundPattern() {
        // The one default that is true; Mr1FFirmware and Mr2FFirmware override it back to false.
        return true;
    }

    @Override
    public boolean isTimeBasedSilentModeSupported() {
        return false;
    }

    @Override
    public boolean isTurnAssistLightModeBreathingLightSupported() {
        return false;
    }

    @Override
    public boolean isTurnAssistLightModeSupported() {
        return false;
    }

}
