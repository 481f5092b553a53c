/*
 * Firmware profile built on Mr0_5RFirmware that reports many capabilities as supported. These
 * include cruise and traction control, TN curve, quick start, escort and walking modes, dashboard
 * colours and navigation, turn-signal auto-off, the enhanced safety, proximity, handle-lock and
 * TPMS features, smart wet mode and time-based silent mode. It offers the same five turn-assist
 * modes as Mr0MFirmware, and its find-scooter mode is SINGLE_MODE. Any query not overridden here
 * keeps the Mr0_5RFirmware answer.
 */
package com.galmetia.smartclient.data.firmwares;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.enums.TurnAssistLightMode;
import com.galmetia.smartclient.data.firmwares.rx.Mr0_5RFirmware;

import java.util.Arrays;
import java.util.List;

import scooter.domain.FindScooterMode;

import logging.Logger;

public class Mr0MRNFirmware extends Mr0_5RFirmware {
    private static Mr0MRNFirmware sInstance = null;

    protected Mr0MRNFirmware() {
    }

    /**
     * Creates the instance on the first call with a log line, and returns the stored instance
     * afterwards.
     */
    public static Mr0MRNFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr0MRNFirmware.class) {
                Logger.log("[Mr0MRNFirmware] MX777 getInstance:Mr0MRNFirmware()");
                sInstance = new Mr0MRNFirmware();
            }
        }
        return sInstance;
    }

    @Override
    public boolean isSupportCruiseControl() {
        return true;
    }

    @Override
    public boolean isSupportTractionControl() {
        return true;
    }

    @Override
    public boolean isSupportTNCurve() {
        return true;
    }

    @Override
    public boolean isSupportMotoQuickStart() {
        return true;
    }

    @Override
    public boolean isSupportEscortMode() {
        return true;
    }

    @Override
    public boolean isSupportWalkingMode() {
        return true;
    }

    @Override
    public boolean isSupportDashBroadColor() {
        // This flag is paired with getDashBroadColorSupportList below, which supplies the colours
        // that can actually be chosen.
        return true;
    }

    @Override
    public List<DashBroadColor> getDashBroadColorSupportList() {
        // Builds a new fixed-size list of six colours on each call, and callers receive them in
        // exactly this order.
        return Arrays.asList(DashBroadColor.GALMETIA,
                DashBroadColor.LOOP,
                DashBroadColor.PERSONALIZE,
                DashBroadColor.THROTTLE,
                DashBroadColor.POWER,
                DashBroadColor.WHEEL);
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
    public boolean isEnhancedProximitySupported() {
        return true;
    }

    @Override
    public boolean isEnhancedHandleLock() {
        return true;
    }

    public static List<TurnAssistLightMode> creatTurnAssistLightModes() {
        // Same five modes as Mr0MFirmware, but built by this class's own factory, so changing one
        // list leaves the other as it was.
        return Arrays.asList(TurnAssistLightMode.OffMode, TurnAssistLightMode.NightMode,
                TurnAssistLightMode.TurnMode, TurnAssistLightMode.SpeedMode, TurnAssistLightMode.KnightMode);
    }

    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes() {
        // Returns a fresh list on each call, so a caller that changes an element affects only its
        // own copy.
        return Mr0MRNFirmware.creatTurnAssistLightModes();
    }

    /**
     * Turn-assist mode support is reported as true here, which matches the non-empty mode list
     * above.
     */
    @Override
    public boolean isTurnAssistLightModeSupported() {
        return true;
    }

    @Override
    public boolean isDashboardNavigationSupported() {
        return true;
    }

    @Override
    public boolean isBirthdayDateSupported() {
        return true;
    }

    @Override
    public boolean isSpecificHandleLockSupported() {
        return true;
    }

    @Override
    public boolean isSmartWetModeSupported() {
        return true;
    }

    @Override
    public boolean isEnhancedTpmsSupported() {
        return true;
    }

    @Override
    public boolean isTimeBasedSilentModeSupported() {
        return true;
    }

    @Override
    public FindScooterMode getFindScooterMode() {
        // Reports SINGLE_MODE no matter what Mr0_5RFirmware returns for this query.
        return FindScooterMode.SINGLE_MODE;
    }
}
