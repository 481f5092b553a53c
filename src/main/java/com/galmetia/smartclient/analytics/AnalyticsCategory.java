package com.galmetia.smartclient.analytics;

import java.util.Locale;

/**
 * Where the user proceeds to from the app landing (AnalyticsLogger.logAppLandingProceed).
 * The logged value is the constant's name in snake_case lower case, e.g. AD_BANNER gives "ad_banner".
 */
public enum AnalyticsCategory {
    AD_BANNER,
    BATTERY_LEVEL,
    CO2_SAVED,
    CUSTOMIZE_REMINDER,
    DUAL_METHOD_AUTOHANDLEBAR_LOCK_TIPS,
    FIND_MY_SCOOTER,
    FOTA_SCOOTER,
    HANDLEBAR_LOCK_TIPS,
    HAPPY_BIRTHDAY_CARD,
    LAST_PARKING_LOCATION,
    LEARNING_NOTIFICATION,
    MAINTENANCE_REMINDER,
    MESSAGE_NOTIFICATION,
    NEW_BADGE,
    ON_BOARD_CHARGER_BATTERY,
    ON_BOARD_CHARGER_TIPS,
    OVERDUE_PAYMENT_CARD,
    PROXIMITY_TIPS,
    REMOTE_CONTROL,
    SCOOTER_ERROR,
    SECURITY_BOOST_TIPS,
    SERVICE_SURVEY,
    SMART_WET_MODE_TIPS,
    WIDGET_TIPS;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
