/*
 * Riding plan types: dynamic pricing and UNKNOWN.
 */
package com.galmetia.smartclient.data.enums;

public enum RidingPlan
{
    DYNAMIC_PRICING,  // 動態費率

    UNKNOWN ;
}
