/*
 * Feature profile for BCU firmware. Every capability query returns a fixed value with no use of
 * DefaultFirmwareImpl, except the turn assist light queries, which go to a helper object built in
 * the constructor. The public getInstance hands out one shared instance, built on first use. No
 * answer depends on the firmware version, so every caller sees the same results.
 */
package com.galmetia.smartclient.data.firmwares.bcu;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.enums.TurnAssistLightMode;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.feature.ITurnAssistLightModesFirmware;

import java.util.Collections;
import java.util.List;

import scooter.domain.FindScooterMode;

public class BcuFirmware implements Firmware {

    /**
     * Set once in the constructor and never replaced. The three turn assist light methods all read
     * it, so swapping in another ITurnAssistLightModesFirmware changes all three together.
     */
    private final ITurnAssistLightModesFirmware turnAssistLightModesFirmware;

    BcuFirmware() {
        // Assigned before the instance is published through InstanceHolder, so it is never null
        // when a method runs.
        turnAssistLightModesFirmware = new BcuTurnAssistLightFirmware();
    }

    /**
     * Public, unlike the AX profiles, so code outside this package can get it directly.
     */
    public static BcuFirmware getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public List<DashBroadColor> getDashBroadColorSupportList() {
        // Returns an empty immutable list even though isSupportDashBroadColor answers true.
        // Callers must not assume the list is non-empty just because that flag is set.
        return Collections.emptyList();
    }

    @Override
    public FindScooterMode getFindScooterMode() {
        return FindScooterMode.SINGLE_MODE;
    }

    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes() {
        // Comes from BcuTurnAssistLightFirmware, which returns every mode from
        // TurnAssistLightMode.getAllMode even though both turn assist light support flags below
        // are false.
        return turnAssistLightModesFirmware.getTurnAssistLightModes();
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
    public boolean isEnhancedHandleLock() {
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

    /**
     * The same eight features that the AX profiles fix to false are false here too. Every other
     * fixed flag in this class is true.
     */
    @Override
    public boolean isSupportACLSensitivity() {
        return false;
    }

    @Override
    public boolean isSupportAVASMode() {
        return false;
    }

    @Override
    public boolean isSupportAutoHeadLight() {
        return false;
    }

    @Override
    public boolean isSupportAutoHold() {
        return false;
    }

    @Override
    public boolean isSupportCruiseControl() {
        return true;
    }

    @Override
    public boolean isSupportDashBroadColor() {
        return true;
    }

    @Override
    public boolean isSupportDynamicRegen() {
        return false;
    }

    /**
     * Fixed to true, as walking mode is, so the two agree here just as they do in the AX profiles.
     */
    @Override
    public boolean isSupportEscortMode() {
        return true;
    }

    @Override
    public boolean isSupportLeftHandDrive() {
        return false;
    }

    @Override
    public boolean isSupportMotoQuickStart() {
        return true;
    }

    @Override
    public boolean isSupportPowerMode() {
        return false;
    }

    @Override
    public boolean isSupportRidingMode() {
        return true;
    }

    @Override
    public boolean isSupportSetupTurnSignalAutoOff() {
        return true;
    }

    @Override
    public boolean isSupportSoundPattern() {
        return true;
    }

    @Override
    public boolean isSupportTNCurve() {
        return true;
    }

    @Override
    public boolean isSupportThrottleSensitivity() {
        return false;
    }

    @Override
    public boolean isSupportTractionControl() {
        return true;
    }

    @Override
    public boolean isSupportTractionControlAdv() {
        return true;
    }

    @Override
    public boolean isSupportWalkingMode() {
        return true;
    }

    @Override
    public boolean isTimeBasedSilentModeSupported() {
        return true;
    }

    @Override
    public boolean isTurnAssistLightModeBreathingLightSupported() {
        return turnAssistLightModesFirmware.isTurnAssistLightModeBreathingLightSupported();
    }

    @Override
    public boolean isTurnAssistLightModeSupported() {
        return turnAssistLightModesFirmware.isTurnAssistLightModeSupported();
    }

    /**
     * Lazy holder: the JVM builds the single instance exactly once, on the first getInstance call.
     */
    private static class InstanceHolder {

        private static final BcuFirmware instance = new BcuFirmware();

        static BcuFirmware getInstance() {
            return instance;
        }

    }
}
