package com.galmetia.smartclient.analytics;

import java.util.Locale;

/**
 * Where a handlebar lock came from (AnalyticsLogger.logHandlebarLock).
 * The logged value is the constant's name in snake_case lower case, e.g. APP_HOME gives "app_home".
 */
public enum HandlebarLockSource {
    APP_HOME,
    APP_HOME_SECURITY_BOOST,
    WIDGET,
    WIDGET_SECURITY_BOOST;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
