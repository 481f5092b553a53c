package com.galmetia.smartclient.analytics;

import java.util.Locale;

/**
 * Diagnostic item an error is logged for (AnalyticsLogger.logScooterDiagnosticsError).
 * The logged value is the constant's name in snake_case lower case, e.g. TPMS_CONTENT gives "tpms_content".
 */
public enum AnalyticsEvent2 {
    TPMS_CONTENT,
    LIGHT_ERROR,
    MOTOR_ERROR,
    CONNECTOR_ERROR,
    MAIN_BOARD_ERROR,
    KEYFOB_ERROR,
    OTHER_ERROR;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
