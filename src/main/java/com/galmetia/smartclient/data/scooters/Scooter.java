/*
 * Declares what the app can ask any scooter model: capability checks, dashboard color and
 * turn-assist light modes, tire-pressure info, the series name and default images. BaseScooter
 * implements all of it, and the per-model classes override only what differs.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.enums.RidingPlan;
import com.galmetia.smartclient.data.enums.TurnAssistLightMode;
import com.galmetia.smartclient.data.scooters.res.IScooterImageProvider;
import com.galmetia.smartclient.data.scooters.tpms.TpmsInfo;

import java.util.List;

import scooter.domain.FindScooterMode;

public interface Scooter {

    RidingPlan getRidingPlan();

    boolean isTurnAssistLightModeSupported();

    boolean isTurnAssistLightModeBreathingLightSupported();

    boolean isTimeBasedSilentModeSupported();

    boolean isEnhancedAutoHandlebarLockSupported();

    boolean isAutoHandlebarLockSupported();

    boolean isFindMyScooterSupported();

    boolean isDashboardNavigationSupported();

    boolean isSupportSetupTurnSignalAutoOff();

    boolean isSupportGtu();

    boolean isSupportMotorQuickStart();

    boolean isSupportDashBroadColor();

    /**
     * The shown implementations return colors in ascending mode id order, or an empty list.
     */
    List<DashBroadColor> getSupportedDashBroadMode();

    TpmsInfo getTpmsInfo();

    DashBroadColor getDashBroadModeFromValue(int value);

    /**
     * Counterpart of getDashBroadModeFromValue; in each shown model both go through the same
     * wrapper.
     */
    int getDashBroadModeSettingValue(DashBroadColor dashBroadColor);

    String getSeriesName();

    boolean isEnhancedTpmsRangeSupported();

    IScooterImageProvider<Integer> getDefaultScooterImagesResId();

    List<TurnAssistLightMode> getSupportedTurnAssistLightMode();

    FindScooterMode findScooterSupportMode();

}
