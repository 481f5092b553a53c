/*
 * Baseline Firmware that reports a scooter with no optional capabilities. Every support check
 * returns false except sound patterns, both list getters return empty lists, and the find-scooter
 * mode is NOT_SUPPORT. The class holds no state, so its answers never change. It is reached
 * through getInstance, which lazily creates one shared instance with the holder idiom.
 */
package com.galmetia.smartclient.data.firmwares;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.enums.TurnAssistLightMode;

import java.util.Collections;
import java.util.List;

import scooter.domain.FindScooterMode;

public class DefaultFirmwareImpl implements Firmware {

    /**
     * The JVM initializes InstanceHolder only on the first call to getInstance. Class
     * initialization runs once under the JVM's own lock, so creation is lazy and needs no explicit
     * synchronization.
     */
    private static class InstanceHolder {
        private static final DefaultFirmwareImpl instance = new DefaultFirmwareImpl();
    }

    /**
     * Package-private, so code outside this package must use getInstance instead of constructing
     * its own copy.
     */
    DefaultFirmwareImpl() {

    }

    public static DefaultFirmwareImpl getInstance() {
        return DefaultFirmwareImpl.InstanceHolder.instance;
    }

    @Override
    public boolean isSupportAutoHold() {
        return false;
    }

    @Override
    public boolean isSupportRidingMode() {
        return false;
    }

    /**
     * Sound patterns are the only capability this default reports as supported.
     */
    @Override
    public boolean isSupportSoundPattern() {
        return true;
    }

    @Override
    public boolean isSupportAutoHeadLight() {
        return false;
    }

    @Override
    public boolean isSupportTractionControl() {
        return false;
    }

    @Override
    public boolean isSupportDynamicRegen() {
        return false;
    }

    @Override
    public boolean isSupportACLSensitivity() {
        return false;
    }

    @Override
    public boolean isSupportPowerMode() {
        return false;
    }

    @Override
    public boolean isSupportThrottleSensitivity() {
        return false;
    }

    @Override
    public boolean isSupportCruiseControl() {
        return false;
    }

    @Override
    public boolean isSupportTNCurve() {
        return false;
    }

    @Override
    public boolean isSupportWalkingMode() {
        return false;
    }

    @Override
    public boolean isSupportAVASMode() {
        return false;
    }

    @Override
    public boolean isSupportMotoQuickStart() {
        return false;
    }

    @Override
    public boolean isSupportLeftHandDrive() {
        return false;
    }

    @Override
    public boolean isSupportDashBroadColor() {
        return false;
    }

    @Override
    public boolean isSupportSetupTurnSignalAutoOff() {
        return false;
    }

    @Override
    public boolean isSupportEscortMode() {
        return false;
    }

    /**
     * Collections.emptyList is immutable and shared, so callers that try to add colours to it get
     * an exception.
     */
    @Override
    public List<DashBroadColor> getDashBroadColorSupportList() {
        return Collections.emptyList();
    }

    /**
     * Also an immutable empty list, meaning no turn-assist light modes are offered for this
     * firmware.
     */
    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes() {
        return Collections.emptyList();
    }

    @Override
    public boolean isEnhancedSafetyAlertSupported() {
        return false;
    }

    @Override
    public boolean isEnhancedProximitySupported() {
        return false;
    }

    @Override
    public boolean isEnhancedHandleLock() {
        return false;
    }

    @Override
    public boolean isTurnAssistLightModeBreathingLightSupported() {
        return false;
    }

    @Override
    public boolean isSupportTractionControlAdv() {
        return false;
    }

    @Override
    public boolean isDashboardNavigationSupported() {
        return false;
    }

    @Override
    public boolean isBirthdayDateSupported() {
        return false;
    }

    @Override
    public boolean isTurnAssistLightModeSupported() {
        return false;
    }

    /**
     * Returning NOT_SUPPORT instead of null lets callers test or switch on the mode directly.
     */
    @Override
    public FindScooterMode getFindScooterMode() {
        return FindScooterMode.NOT_SUPPORT;
    }

    @Override
    public boolean isSpecificHandleLockSupported() {
        return false;
    }

    @Override
    public boolean isSmartWetModeSupported() {
        return false;
    }

    @Override
    public boolean isEnhancedTpmsSupported() {
        return false;
    }

    @Override
    public boolean isTimeBasedSilentModeSupported() {
        return false;
    }
}
