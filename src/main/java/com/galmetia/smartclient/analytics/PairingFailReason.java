package com.galmetia.smartclient.analytics;

import java.util.Locale;

/**
 * Why pairing failed (AnalyticsLogger.logPairingFail).
 * The logged value is the constant's name in snake_case lower case, e.g. TIMEOUT gives "timeout".
 */
public enum PairingFailReason {
    TIMEOUT;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
