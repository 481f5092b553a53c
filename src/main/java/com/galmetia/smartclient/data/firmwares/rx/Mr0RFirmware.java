/*
 * Declares the feature set of RX-series scooter firmware at the MR0 level by overriding
 * BaseFirmware capability queries. Every flag overridden here returns true, and the two list
 * methods return the supported turn-assist light modes and dashboard colors. Mr0_5RFirmware,
 * Mr1RFirmware and Mr2RFirmware each extend the class below them and inherit these answers, adding
 * more. Each class hands out one shared instance through its own static getInstance, and the
 * firmware factories return those instances.
 */
package com.galmetia.smartclient.data.firmwares.rx;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.enums.TurnAssistLightMode;
import com.galmetia.smartclient.data.firmwares.BaseFirmware;

import java.util.Arrays;
import java.util.List;

import scooter.domain.FindScooterMode;

public class Mr0RFirmware extends BaseFirmware {

    /**
     * Private to this class, so subclasses never read or overwrite it; each subclass keeps its own
     * instance in a nested holder.
     */
    private static Mr0RFirmware sInstance = null;

    protected Mr0RFirmware() {
    }

    /**
     * Creates the instance lazily on first call. The second null check inside the lock stops two
     * threads that both saw null from each building an instance. Calls after that return without
     * taking the lock.
     */
    public static Mr0RFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr0RFirmware.class) {
                if (sInstance == null) {
                    sInstance = new Mr0RFirmware();
                }
            }
        }
        return sInstance;
    }

    @Override
    public FindScooterMode getFindScooterMode() {
        return FindScooterMode.SINGLE_MODE;
    }

    @Override
    public boolean isSmartWetModeSupported() {
        return true;
    }

    @Override
    public boolean isSupportTractionControl() {
        return true;
    }

    @Override
    public boolean isSupportCruiseControl() {
        return true;
    }

    @Override
    public boolean isEnhancedProximitySupported() {
        return true;
    }

    @Override
    public boolean isSupportTNCurve() {
        return true;
    }

    @Override
    public boolean isTimeBasedSilentModeSupported() {
        return true;
    }

    @Override
    public boolean isDashboardNavigationSupported() {
        return true;
    }

    @Override
    public boolean isEnhancedTpmsSupported() {
        return true;
    }

    @Override
    public boolean isSupportSetupTurnSignalAutoOff() {
        return true;
    }

    @Override
    public boolean isEnhancedSafetyAlertSupported() {
        return true;
    }

    @Override
    public boolean isEnhancedHandleLock() {
        return true;
    }

    @Override
    public boolean isSpecificHandleLockSupported() {
        return true;
    }

    @Override
    public boolean isTurnAssistLightModeSupported() {
        return true;
    }

    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes() {
        return creatTurnAssistLightModes();
    }

    /**
     * Static, so the list can be had without a firmware instance. Each call builds a new
     * fixed-size list of four modes, so callers cannot add to it; Mr0_5RFirmware copies it before
     * appending.
     */
    public static List<TurnAssistLightMode> creatTurnAssistLightModes() {
        return Arrays.asList(TurnAssistLightMode.OffMode,
                TurnAssistLightMode.NightMode,
                TurnAssistLightMode.TurnMode,
                TurnAssistLightMode.SpeedMode);
    }

    /**
     * Returns six colors in a new fixed-size list on every call.
     */
    @Override
    public List<DashBroadColor> getDashBroadColorSupportList() {
        return Arrays.asList(DashBroadColor.GALMETIA, DashBroadColor.LOOP,
                DashBroadColor.PERSONALIZE, DashBroadColor.THROTTLE, DashBroadColor.POWER,
                DashBroadColor.WHEEL);
    }

    @Override
    public boolean isBirthdayDateSupported() {
        return true;
    }

    @Override
    public boolean isSupportDashBroadColor() {
        return true;
    }

    @Override
    public boolean isSupportMotoQuickStart() {
        return true;
    }
}
