/*
 * Dashboard color choices with no stored values, ending with UNKNOWN.
 */
package com.galmetia.smartclient.data.enums;

public enum DashBroadColor {
    GALMETIA(),
    THROTTLE(),
    BATTERY(),
    PERSONALIZE(),
    LOOP(),
    SHOWOFF(),
    POWER(),
    WHEEL(),
    UNKNOWN()
}
