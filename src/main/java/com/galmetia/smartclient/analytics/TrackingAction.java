package com.galmetia.smartclient.analytics;

import java.util.Locale;

/**
 * Why a scooter was unpaired (AnalyticsLogger.logScooterUnpair).
 * The logged value is the constant's name in snake_case lower case, e.g. LOGOUT gives "logout".
 */
public enum TrackingAction {
    LOGOUT,
    PAIRED_WITH_OTHER_DEVICE,
    USER_MANUALLY;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
