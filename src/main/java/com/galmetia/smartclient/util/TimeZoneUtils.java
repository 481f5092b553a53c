package com.galmetia.smartclient.util;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The device's current offset from UTC, as sent with the push-token registration.
 */
public class TimeZoneUtils {
    /**
     * The default zone's offset now (daylight saving included), e.g. "+08:00" or "-03:30".
     */
    public static String getTimeZoneOffset() {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}
