package com.galmetia.smartclient.analytics;

import java.util.Locale;

/**
 * Kind of vending machine a navigation is logged from (AnalyticsLogger.logVmNavigation).
 * The logged value is the constant's name in snake_case lower case, e.g. STANDARD_VM gives "standard_vm".
 */
public enum VmEventType {
    STANDARD_VM,
    LOW_DEMAND_VM,
    HIGHLIGHTED_LOW_DEMAND_VM,
    CHARGING_VM;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
