package com.galmetia.smartclient.data.enums;

import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.model.ScooterSettings;

public enum TurnAssistLightMode {
    OffMode(0), //關閉
    TurnMode(1), //轉向模式
    NightMode(2), //夜間模式
    BreathingMode(3), //呼吸模式
    SpeedMode(4), //速度顯示模式
    KnightMode(5);

    private final int commandValue;

    private TurnAssistLightMode(int commandValue) {
        this.commandValue = commandValue;
    }

    /**
     * Throws IllegalArgumentException for any value outside 0 to 5, unlike the enums here that
     * fall back to UNKNOWN.
     */
    public static TurnAssistLightMode toTurnAssistLightMode(int value) {
        for (TurnAssistLightMode mode : values()) {
            if (mode.commandValue == value) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Mode not support");
    }

    /**
     * The value is set and applied before the settings object is passed on with type 9.
     */
    public void apply(ScooterSettings tempSetting) {
        tempSetting.getSetting9().setPendingValue(commandValue);
        tempSetting.applyPendingChanges();
        // FIXME : remove connection logic in enums, put into models / controls
        ScooterServiceBinder.getInstance().setScooterSettingsForTypeDefault(9, tempSetting, null);
    }
}
