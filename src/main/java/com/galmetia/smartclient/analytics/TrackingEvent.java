package com.galmetia.smartclient.analytics;

import java.util.Locale;

/**
 * App setting an update is logged for (AnalyticsLogger.logUpdateAppSettings).
 * The logged value is the constant's name in snake_case lower case, e.g. AUTO_HANDLEBAR_LOCK gives "auto_handlebar_lock".
 */
public enum TrackingEvent {
    AUTO_HANDLEBAR_LOCK,
    DUAL_METHOD_AUTOHANDLEBAR_LOCK,
    ENABLE_TIPS_NOTIFICATION,
    GOSTATION_CLUSTERING,
    HAPPY_BIRTHDAY_MODE,
    LOG_OUT,
    OPEN_PROFILE,
    RESET_TIPS_AND_REMOVED_CARDS,
    SCOOTER_PLATE,
    SECURITY_BOOST_SETUP,
    SMARTSCOOTER_SYSTEM_UPDATE,
    SMART_WET_MODE;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
