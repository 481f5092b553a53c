/*
 * Turn-assist light capabilities a firmware exposes: whether the feature and its breathing light
 * are supported, and which modes it offers.
 */
package com.galmetia.smartclient.data.firmwares.feature;

import com.galmetia.smartclient.data.enums.TurnAssistLightMode;

import java.util.List;

public interface ITurnAssistLightModesFirmware {


    boolean isTurnAssistLightModeSupported();

    boolean isTurnAssistLightModeBreathingLightSupported();

    public List<TurnAssistLightMode> getTurnAssistLightModes();
}
