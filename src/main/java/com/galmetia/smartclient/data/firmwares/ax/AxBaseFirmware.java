/*
 * Tells the app which scooter features the base AX firmware line offers. Each Firmware query
 * either returns a fixed value or forwards to the shared DefaultFirmwareImpl instance. No method
 * changes any state, so repeated calls always give the same answer. Mr6AFirmware, Mr6_1AFirmware
 * and Mr7AFirmware extend this class and override single answers, so anything they leave alone
 * falls back to the choice made here. AxFirmwareFactory picks which of these four profiles a
 * caller receives.
 */
package com.galmetia.smartclient.data.firmwares.ax;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.enums.TurnAssistLightMode;
import com.galmetia.smartclient.data.firmwares.DefaultFirmwareImpl;
import com.galmetia.smartclient.data.firmwares.Firmware;

import java.util.Arrays;
import java.util.List;

import scooter.domain.FindScooterMode;

public class AxBaseFirmware implements Firmware {

    /**
     * Fetched once when the instance is built. Every forwarding method below reads it, so those
     * answers follow whatever DefaultFirmwareImpl reports, while the fixed-value methods ignore
     * it.
     */
    private final DefaultFirmwareImpl defaultFirmware = DefaultFirmwareImpl.getInstance();

    /**
     * Package-private, so only code in this package, the subclasses included, can create
     * instances. Each subclass constructor runs through this one, which also sets defaultFirmware
     * for them.
     */
    AxBaseFirmware() {
    }

    /**
     * Protected, so callers outside this package reach the profile through AxFirmwareFactory. Each
     * subclass declares its own static getInstance, which hides this one rather than overriding
     * it.
     */
    protected static AxBaseFirmware getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public List<DashBroadColor> getDashBroadColorSupportList() {
        // Arrays.asList builds a new fixed-size list on each call, so callers may set entries but
        // adding or removing throws UnsupportedOperationException. No subclass changes this list.
        return Arrays.asList(DashBroadColor.GALMETIA,
                DashBroadColor.THROTTLE,
                DashBroadColor.BATTERY,
                DashBroadColor.PERSONALIZE,
                DashBroadColor.LOOP,
                DashBroadColor.SHOWOFF);
    }

    @Override
    public FindScooterMode getFindScooterMode() {
        return defaultFirmware.getFindScooterMode();
    }

    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes() {
        // Offers only three modes. Mr6_1AFirmware replaces this with a list that adds OffMode and
        // SpeedMode, and Mr7AFirmware also adds KnightMode.
        return Arrays.asList(TurnAssistLightMode.NightMode,
                TurnAssistLightMode.TurnMode,
                TurnAssistLightMode.BreathingMode);
    }

    @Override
    public boolean isBirthdayDateSupported() {
        return defaultFirmware.isBirthdayDateSupported();
    }

    @Override
    public boolean isDashboardNavigationSupported() {
        return defaultFirmware.isDashboardNavigationSupported();
    }

    @Override
    public boolean isEnhancedHandleLock() {
        return defaultFirmware.isEnhancedHandleLock();
    }

    @Override
    public boolean isEnhancedProximitySupported() {
        return defaultFirmware.isEnhancedProximitySupported();
    }

    @Override
    public boolean isEnhancedSafetyAlertSupported() {
        return defaultFirmware.isEnhancedSafetyAlertSupported();
    }

    @Override
    public boolean isEnhancedTpmsSupported() {
        return defaultFirmware.isEnhancedTpmsSupported();
    }

    @Override
    public boolean isSmartWetModeSupported() {
        return defaultFirmware.isSmartWetModeSupported();
    }

    @Override
    public boolean isSpecificHandleLockSupported() {
        return defaultFirmware.isSpecificHandleLockSupported();
    }

    /**
     * No subclass overrides any of the fixed false answers in this class, so they hold for every
     * AX profile.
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
        return defaultFirmware.isSupportCruiseControl();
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
     * Uses the walking-mode query of DefaultFirmwareImpl, so escort mode and walking mode always
     * report the same value for AX profiles, none of which override either method.
     */
    @Override
    public boolean isSupportEscortMode() {
        return defaultFirmware.isSupportWalkingMode();
    }

    @Override
    public boolean isSupportLeftHandDrive() {
        return false;
    }

    @Override
    public boolean isSupportMotoQuickStart() {
        return defaultFirmware.isSupportMotoQuickStart();
    }

    @Override
    public boolean isSupportPowerMode() {
        return false;
    }

    @Override
    public boolean isSupportRidingMode() {
        return defaultFirmware.isSupportRidingMode();
    }

    @Override
    public boolean isSupportSetupTurnSignalAutoOff() {
        return defaultFirmware.isSupportSetupTurnSignalAutoOff();
    }

    @Override
    public boolean isSupportSoundPattern() {
        return defaultFirmware.isSupportSoundPattern();
    }

    @Override
    public boolean isSupportTNCurve() {
        return defaultFirmware.isSupportTNCurve();
    }

    @Override
    public boolean isSupportThrottleSensitivity() {
        return false;
    }

    @Override
    public boolean isSupportTractionControl() {
        return defaultFirmware.isSupportTractionControl();
    }

    @Override
    public boolean isSupportTractionControlAdv() {
        return defaultFirmware.isSupportTractionControlAdv();
    }

    @Override
    public boolean isSupportWalkingMode() {
        return defaultFirmware.isSupportWalkingMode();
    }

    @Override
    public boolean isTimeBasedSilentModeSupported() {
        return defaultFirmware.isTimeBasedSilentModeSupported();
    }

    /**
     * Both turn assist light flags are fixed to true here and in every subclass, whereas
     * BcuFirmware reports them as false.
     */
    @Override
    public boolean isTurnAssistLightModeBreathingLightSupported() {
        return true;
    }

    @Override
    public boolean isTurnAssistLightModeSupported() {
        return true;
    }

    /**
     * Holder idiom: the JVM initializes this nested class only on the first getInstance call, so
     * the single instance is built lazily and exactly once.
     */
    private static class InstanceHolder {

        private static final AxBaseFirmware instance = new AxBaseFirmware();

        static AxBaseFirmware getInstance() {
            return instance;
        }

    }
}
