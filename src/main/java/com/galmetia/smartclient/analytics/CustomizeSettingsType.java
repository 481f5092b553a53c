package com.galmetia.smartclient.analytics;

import java.util.Locale;

/**
 * Scooter setting an update is logged for (AnalyticsLogger.logUpdateCustomizeSettings).
 * The logged value is the constant's name in snake_case lower case, e.g. AUTO_LOCK gives "auto_lock".
 */
public enum CustomizeSettingsType {
    AUTO_LOCK,
    BREATHING_LIGHT,
    COLOR_DASHBOARD,
    EFFICIENCY_CONTROL,
    HEADLIGHT_DELAY,
    KEYLESS,
    LIGHT_PATTERN,
    LOW_SPEED_WARNING,
    OVERSPEED_WARNING,
    REGEN,
    RESUME_TRUNK_STATE,
    SAFETY_ALERT,
    SILENT_MODE,
    SOUND_PATTERN,
    TPMS_FRONT,
    TPMS_REAR,
    TURN_ASSIST_LIGHT,
    TURN_SIGNAL_AUTOSET;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
