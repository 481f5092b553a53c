/*
 * Read-only capability queries for the connected scooter's firmware. Callers get an implementation
 * from FirmwareFactory.getFirmware and branch on its flags and lists instead of on raw version
 * numbers. In this package BaseFirmware implements every method, and each per-release class
 * overrides only what differs.
 */
package com.galmetia.smartclient.data.firmwares;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.enums.TurnAssistLightMode;

import java.util.List;

import scooter.domain.FindScooterMode;

public interface Firmware {
    /**
     * In BaseFirmware this follows isFindMyScooterSupported rather than being set on its own.
     */
    FindScooterMode findScooterSupportMode();

    List<DashBroadColor> getDashBroadColorSupportList();

    List<TurnAssistLightMode> getTurnAssistLightModes();

    boolean isBirthdayDateSupported();

    boolean isDashboardNavigationSupported();

    boolean isEnhancedHandleLock();

    boolean isEnhancedProximitySupported();

    boolean isEnhancedSafetyAlertSupported();

    boolean isEnhancedTpmsSupported();

    boolean isFindMyScooterSupported();

    boolean isSmartWetModeSupported();

    boolean isSpecificHandleLockSupported();

    boolean isSupportDashBroadColor();

    boolean isSupportMotoQuickStart();

    boolean isSupportSetupTurnSignalAutoOff();

    boolean isSupportSoundPattern();

    boolean isTimeBasedSilentModeSupported();

    boolean isTurnAssistLightModeBreathingLightSupported();

    boolean isTurnAssistLightModeSupported();
}
