package com.galmetia.smartclient.analytics;

import java.util.Locale;

/**
 * Why the app logged out (AnalyticsLogger.logAppLogout).
 * The logged value is the constant's name in snake_case lower case, e.g. APP_VERSION_INVALID gives "app_version_invalid".
 */
public enum AuthErrorType {
    APP_VERSION_INVALID,
    NO_ACCOUNT,
    TOKEN_INVALID,
    USER_FORBIDDEN;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
